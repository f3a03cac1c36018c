package cn.belvatia.gallon.ui.faq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas of the support FAQ screen.
 */
@Suppress("unused")
public object ComposableSingletonsSupportFaqScreenKt {
  /** Title shown in the top bar. */
  internal val topBarTitle: @Composable () -> Unit = {
    Text(text = "常见问题")
  }

  /** Back arrow shown as the navigation icon. */
  internal val navigationIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
    )
  }

  /** Single list item holding the FAQ card. */
  internal val faqListItem: @Composable LazyItemScope.() -> Unit = {
    FaqListCard(items = FAQ_ITEMS)
  }

  /** Scaffold body listing the FAQ entries. */
  internal val screenContent: @Composable (PaddingValues) -> Unit = { padding ->
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(
            horizontal = 16.dp,
            vertical = 16.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(space = 0.dp),
    ) {
      // The whole FAQ card is one lazy item, so the LazyColumn only scrolls it and never composes
      // or recycles its parts separately. With a single item, the zero spacing has no effect. The
      // 16 dp content padding sits inside the Scaffold padding and frames the card on every side.
      item(content = faqListItem)
    }
  }
}
