/*
 * Launches MainActivity under Robolectric and checks the navigation shell through Compose test
 * tags: the start screen, whether the bottom bar or the rail appears at a given window width, and
 * that each tab and the top bar's downloads button select the matching screen. The class-level
 * qualifiers fix a narrow 400dp window, and one test overrides them with 700dp to get the rail.
 */
package com.velvelor.fastsave

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Start and the four tabs: MainActivity with the real Hilt graph. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class AppNavigationTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val tabs = listOf("tab_home", "tab_downloads", "tab_guide", "tab_settings")

    @Test
    fun startsOnHomeWithTopBarAndBottomBar() {
        rule.onNodeWithText("محمل الفيديوهات").assertExists()
        rule.onNodeWithTag("top_downloads").assertExists()
        rule.onNodeWithTag("bottom_nav").assertExists()
        // At 400dp wide only the bottom bar is shown, so the rail must not exist.
        rule.onNodeWithTag("nav_rail").assertDoesNotExist()
        tabs.forEach { rule.onNodeWithTag(it).assertExists() }
        rule.onNodeWithTag("tab_home").assertIsSelected()
        rule.onNodeWithTag("extract_button").assertExists()
    }

    @Test
    @Config(qualifiers = "w700dp-h800dp")
    fun wideWindowHasTheNavigationRail() {
        rule.onNodeWithTag("nav_rail").assertExists()
        rule.onNodeWithTag("bottom_nav").assertDoesNotExist()
        rule.onNodeWithTag("tab_settings").performClick()
        rule.onNodeWithTag("storage_label").assertExists()
    }

    @Test
    fun eachTabOpensItsScreenAndTheTopBarOpensDownloads() {
        // Home comes last, so the loop ends with the home tab selected again, and each click moves
        // the selection away from a different tab than the one clicked.
        val screens = mapOf(
            "tab_downloads" to "لا توجد تنزيلات بعد",
            "tab_guide" to "دليل نسخ الروابط والتنزيل",
            "tab_settings" to "مكان الحفظ",
            "tab_home" to "استخراج الفيديو"
        )
        screens.forEach { (tab, text) ->
            rule.onNodeWithTag(tab).performClick().assertIsSelected()
            rule.onNodeWithText(text).assertExists()
        }
        // The top bar's downloads button is pressed from home, and it must move the selection to
        // the downloads tab as well as open that tab's screen.
        rule.onNodeWithTag("top_downloads").performClick()
        rule.onNodeWithTag("tab_downloads").assertIsSelected()
        rule.onNodeWithText("لا توجد تنزيلات بعد").assertExists()
    }
}
