/*
 * Renders a scrollable guide with one card per platform, each showing link-copy steps and a button
 * that hands a sample link back to the caller. PlatformsGuideScreen takes the fixed list from
 * getPlatformGuides. A LazyColumn then emits GuideHeader first and one GuideCardItem per entry, in
 * list order. No state is held here: pressing a card's button only invokes the caller's callback
 * with that card's sampleUrl.
 */
package com.velvelor.fastsave.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvelor.fastsave.data.model.PlatformType
import com.velvelor.fastsave.ui.components.PlatformIconBadge

/**
 * onUseSampleUrl receives the sampleUrl of whichever card's button was pressed, and the modifier
 * applies only to the outer Box, not to the list inside it.
 */
@Composable
fun PlatformsGuideScreen(
    onUseSampleUrl: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // getPlatformGuides builds a new list each time this composable runs, and the list's order is
    // the on-screen order of the cards.
    val platformGuides = getPlatformGuides()

    // The Box fills the available space and aligns its content to the top centre, so the
    // width-capped list below sits in the middle of wide screens instead of against the start
    // edge.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The list is capped at 700dp before fillMaxSize. On a phone it spans the screen minus
        // 16dp on each side, while on a 1000dp-wide screen it stays 700dp wide. The 14dp spacing
        // also applies between the header and the first card.
        LazyColumn(
            modifier = Modifier
                .widthIn(max = 700.dp)
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 16.dp, bottom = 36.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The header is a lazy item rather than a fixed element, so it scrolls away together
            // with the cards.
            item {
                GuideHeader()
            }
            // Indices 0 to size-1 map straight onto the list, so the six entries from
            // getPlatformGuides yield six cards below the header.
            items(platformGuides.size) { index ->
                GuideCardItem(item = platformGuides[index], onUseSample = onUseSampleUrl)
            }
        }
    }
}

@Composable
private fun GuideHeader() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "دليل نسخ الروابط والتنزيل",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.onBackground
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "اتبع الخطوات البسيطة أدناه لنسخ الروابط وتنزيل الفيديوهات بأعلى جودة بدون علامة مائية",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
private fun GuideCardItem(
    item: GuideItem,
    onUseSample: (String) -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
    ) {
        // The 16dp padding sits inside the card, so the 1dp border and rounded corners wrap the
        // full content.
        Column(modifier = Modifier.padding(16.dp)) {
            // Header with platform icon
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The badge size is passed as a plain number of 32 and is followed by a 10dp gap
                // before the platform name.
                PlatformIconBadge(item.platform, size = 32)
                Spacer(Modifier.width(10.dp))
                Text(
                    text = item.platform.arabicName,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }

            Spacer(Modifier.height(10.dp))

            // All steps are rendered as one Text, and the newline separators inside each entry's
            // string produce its numbered lines.
            Text(
                text = item.steps,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                lineHeight = MaterialTheme.typography.bodyMedium.lineHeight * 1.2
            )

            Spacer(Modifier.height(12.dp))

            // The test tag comes from the lowercased platform name, so a name of TIKTOK gives
            // use_sample_tiktok. The tags stay distinct only while each platform appears once in
            // the list.
            Button(
                onClick = { onUseSample(item.sampleUrl) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .testTag("use_sample_${item.platform.name.lowercase()}"),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            ) {
                Text(
                    text = "تجربة رابط تجريبي لـ ${item.platform.arabicName}",
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Each entry pairs a platform with its newline-separated steps text and a sample link. Adding a
 * card means adding an entry here, with a platform not already listed so that its button's test
 * tag stays unique.
 */
private fun getPlatformGuides(): List<GuideItem> {
    return listOf(
        GuideItem(
            PlatformType.TIKTOK,
            "1. افتح تطبيق TikTok واذهب للمقطع المطلوب.\n2. اضغط على أيقونة المشاركة (السهم).\n3. اختر 'نسخ الرابط' ثم الصقه في خانة التنزيل.",
            "https://www.tiktok.com/@sample/video/7311223344556677889"
        ),
        GuideItem(
            PlatformType.INSTAGRAM,
            "1. افتح تطبيق Instagram واعرض الـ Reel أو المنشور.\n2. اضغط على النقاط الثلاث أو زر الطائرة الورقية للمشاركة.\n3. اضغط على 'نسخ الرابط' ثم الصقه هنا.",
            "https://www.instagram.com/reel/C3abcXYZ123/"
        ),
        GuideItem(
            PlatformType.FACEBOOK,
            "1. افتح تطبيق Facebook وانتقل للفيديو أو الـ Reel.\n2. اضغط زر مشاركة (Share) ثم 'نسخ الرابط'.\n3. ارجع للتطبيق والصقه ليبدأ الاستخراج.",
            "https://www.facebook.com/reel/123456789012345"
        ),
        GuideItem(
            PlatformType.TWITTER,
            "1. افتح تطبيق X (Twitter) عند التغريدة المحتوية على الفيديو.\n2. اضغط على أيقونة المشاركة ثم 'نسخ الرابط'.\n3. الصق الرابط في التطبيق لتنزيله مباشرة.",
            "https://x.com/user/status/1750000000000000000"
        ),
        GuideItem(
            PlatformType.SNAPCHAT,
            "1. افتح Snapchat على مقطع Spotlight أو القصة العامة.\n2. اضغط على زر المشاركة ثم 'نسخ الرابط'.\n3. الصق الرابط لتنزيل الفيديو بجودة عالية.",
            "https://t.snapchat.com/abcdef12"
        ),
        GuideItem(
            PlatformType.PINTEREST,
            "1. افتح Pinterest على الفيديو المطلوب حفظه.\n2. اضغط على النقاط الثلاث واختر 'نسخ الرابط'.\n3. الصق الرابط هنا لحفظ المقطع في استوديو هاتفك.",
            "https://pin.it/7abcdef"
        )
    )
}
