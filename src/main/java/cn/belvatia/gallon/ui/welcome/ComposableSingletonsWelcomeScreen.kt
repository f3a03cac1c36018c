/*
 * Holds two shared composable lambdas that render the welcome screen's disagree and agree labels
 * from string resources, so the text follows the current locale.
 */
package cn.belvatia.gallon.ui.welcome

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import cn.belvatia.gallon.R

object ComposableSingletonsWelcomeScreen {
    /**
     * The RowScope receiver matches slots such as Material3 button content.
     */
    internal val disagreeText: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.welcome_disagree))
        }

    internal val agreeText: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.welcome_agree))
        }
}
