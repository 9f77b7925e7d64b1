/*
 * Draws a platform's logo as a circle-clipped image and a tinted pill that pairs that logo with
 * the platform's Arabic name. Both composables get the image through getPlatformDrawableRes, which
 * maps each PlatformType case to a drawable resource. The pill reuses the badge at a smaller size
 * and colors its background and text from the platform's brand color.
 */
package com.velvelor.fastsave.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.velvelor.fastsave.R
import com.velvelor.fastsave.data.model.PlatformType

@Composable
fun PlatformIconBadge(
    platform: PlatformType,
    modifier: Modifier = Modifier,
    size: Int = 36
) {
    val drawableRes = getPlatformDrawableRes(platform)
    // size is read as dp, so the default 36 gives a 36.dp circle; the caller's modifier is applied
    // before the sizing and clipping.
    Image(
        painter = painterResource(id = drawableRes),
        contentDescription = platform.title,
        modifier = modifier
            .size(size.dp)
            .clip(CircleShape)
    )
}

/**
 * Clipping comes before background so the tint follows the 8 dp rounded corners instead of filling
 * a square.
 */
@Composable
fun PlatformNamePill(
    platform: PlatformType,
    modifier: Modifier = Modifier
) {
    // Use brand color for background with alpha
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(platform.brandColor.copy(alpha = 0.15f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        PlatformIconBadge(platform = platform, size = 18)
        // The label uses the brand color at full opacity, so it stands out against the same hue at
        // 0.15 alpha behind it.
        Text(
            text = platform.arabicName,
            color = platform.brandColor,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

/**
 * The when has no else branch, so adding a PlatformType case breaks compilation until it is given
 * a drawable here.
 */
fun getPlatformDrawableRes(platform: PlatformType): Int {
    return when (platform) {
        PlatformType.TIKTOK -> R.drawable.ic_tiktok
        PlatformType.INSTAGRAM -> R.drawable.ic_instagram
        PlatformType.FACEBOOK -> R.drawable.ic_facebook
        PlatformType.TWITTER -> R.drawable.ic_twitter_x
        PlatformType.SNAPCHAT -> R.drawable.ic_snapchat
        PlatformType.PINTEREST -> R.drawable.ic_pinterest
        PlatformType.REDDIT -> R.drawable.ic_reddit
        PlatformType.THREADS -> R.drawable.ic_threads
        PlatformType.OTHER -> R.drawable.ic_universal
    }
}
