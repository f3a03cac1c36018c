/*
 * Renders the About and FAQ screens on their own, checks their fixed texts and that going back
 * calls onBack, which sets `back`. The flag is a field, and JUnit 4 makes a fresh instance for
 * each test, so it starts false every time.
 */
package cn.belvatia.gallon.ui.profile

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import cn.belvatia.gallon.theme.GallonTheme
import cn.belvatia.gallon.ui.about.AboutAppScreen
import cn.belvatia.gallon.ui.faq.SupportFaqScreen
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutFaqTest {
    @get:Rule
    val rule = createComposeRule()

    private var back = false

    @Test
    fun aboutShowsNameAndFeaturesAndBackLeaves() {
        rule.setContent { GallonTheme { AboutAppScreen(onBack = { back = true }) } }
        rule.onNodeWithText("加仑油耗").assertIsDisplayed()
        // The feature line sits below the first screen, so it is scrolled into view before the
        // display check.
        rule.onNodeWithText("清晰记录每一笔车辆花费，方便理财记账。").performScrollTo().assertIsDisplayed()
        // The About test takes the first clickable node as the back control, so it depends on what
        // comes first in the semantics tree.
        rule.onAllNodes(hasClickAction())[0].performClick()
        assertTrue(back)
    }

    @Test
    fun faqListsQuestionsWithAnswersAndBackLeaves() {
        rule.setContent { GallonTheme { SupportFaqScreen(onBack = { back = true }) } }
        rule.onNodeWithText("常见问题").assertIsDisplayed()
        rule.onNodeWithText("「上次漏记」是什么意思？").assertIsDisplayed()
        // Matching part of the answer is enough to show that answers are listed under their
        // questions.
        rule.onNodeWithText("油耗按两次加满之间计算", substring = true).assertIsDisplayed()
        rule.onNodeWithContentDescription("返回").performClick()
        assertTrue(back)
    }
}
