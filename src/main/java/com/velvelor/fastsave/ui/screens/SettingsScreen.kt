/*
 * The settings tab, with three cards: the save location, organising downloads by platform, and
 * clearing the history. The screen is stateless: the switch value and the storage label come in as
 * parameters, and every control only calls back. The caller therefore stores each choice and
 * supplies the new values on the next composition. The shared scrolling column that other screens
 * use is defined here too.
 */
package com.velvelor.fastsave.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun SettingsScreen(
    organizeByPlatform: Boolean,
    storageLabel: String,
    onOrganizeChanged: (Boolean) -> Unit,
    onPickFolder: () -> Unit,
    onUseAppStorage: () -> Unit,
    onClearHistory: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Uses the shared ScrollingScreen below, so settings get the same centring and width cap as
    // the home tab.
    ScrollingScreen(modifier) {
        Text(
            text = "الإعدادات",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.onBackground
        )
        // The label shows the current location as the caller describes it. The two buttons either
        // pick a custom folder or return to the default one.
        SettingsCard {
            Text(text = "مكان الحفظ", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(
                text = storageLabel,
                modifier = Modifier.testTag("storage_label"),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Button(onClick = onPickFolder, modifier = Modifier.fillMaxWidth().testTag("pick_folder")) {
                Text("اختيار مجلد مخصص")
            }
            OutlinedButton(onClick = onUseAppStorage, modifier = Modifier.fillMaxWidth().testTag("default_storage")) {
                Text("العودة إلى مجلد الحفظ الافتراضي")
            }
        }
        SettingsCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "تنظيم التنزيلات في مجلدات حسب المنصة",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyLarge
                )
                // Toggling only calls back; unless the caller passes a new organizeByPlatform, the
                // switch stays where it was.
                Switch(
                    checked = organizeByPlatform,
                    onCheckedChange = onOrganizeChanged,
                    modifier = Modifier.testTag("organize_switch")
                )
            }
        }
        SettingsCard {
            // Calls onClearHistory directly, and the error container colour sets this button apart
            // from the others.
            Button(
                onClick = onClearHistory,
                modifier = Modifier.fillMaxWidth().testTag("clear_history"),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
            ) {
                Text("مسح سجل التنزيلات")
            }
        }
    }
}

@Composable
private fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    // Every card shares the same shape, surface colour and faint outline, and stacks its content
    // 10dp apart.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.35f))
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
    }
}

/** A screen's scrolling column, centred and at most 700dp wide on large windows. */
@Composable
internal fun ScrollingScreen(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The Box centres the column. widthIn caps its width, while fillMaxSize lets it take the full
    // width on phones and scroll through its whole height.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        // Padding comes after verticalScroll, so it scrolls with the content instead of staying
        // fixed at the edges.
        Column(
            modifier = Modifier
                .widthIn(max = 700.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = content
        )
    }
}
