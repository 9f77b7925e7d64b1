/*
 * Controlled link input where the caller holds the text. The clear icon and the paste button both
 * report changes through the same onValueChange the field uses, so every way of editing goes
 * through one callback.
 */
package com.velvelor.fastsave.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * The link field with its clear icon (shown only while there is text) and a paste button that
 * replaces the text with the clipboard's; an empty clipboard leaves the field as it is.
 */
@Composable
fun UrlInputField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The clipboard manager is captured here but read only inside the paste click, so the text
    // pasted is whatever the clipboard holds at that moment.
    val clipboard = LocalClipboardManager.current
    Column(modifier = modifier.fillMaxWidth()) {
        // Placeholder, leading icon and clear content are shared composable slots, so the field
        // itself only wires value, change and clear.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("url_input"),
            placeholder = urlPlaceholder,
            leadingIcon = searchIcon,
            trailingIcon = if (value.isNotEmpty()) {
                { IconButton(onClick = { onValueChange("") }, content = clearIcon) }
            } else {
                null
            },
            singleLine = true,
            shape = RoundedCornerShape(14.dp)
        )
        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = { clipboard.getText()?.text?.let(onValueChange) },
            modifier = Modifier.testTag("paste_button"),
            shape = RoundedCornerShape(12.dp),
            content = pasteButtonContent
        )
    }
}
