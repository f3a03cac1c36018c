/*
 * Builds the FAQ screen: a scaffold with back navigation whose body is a fixed composable, a card
 * that lists question-and-answer pairs, and the fixed list of entries.
 */
package cn.belvatia.gallon.ui.faq

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.belvatia.gallon.ui.components.GallonCard
import cn.belvatia.gallon.ui.components.GallonDivider
import cn.belvatia.gallon.ui.components.gallonBody

/** 常见问题：顶栏带返回，内容为一张问答卡片。 */
@Composable
fun SupportFaqScreen(onBack: () -> Unit) {
    // The title, icon and body are fixed composable values, so only onBack varies between calls.
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsSupportFaqScreenKt.topBarTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsSupportFaqScreenKt.navigationIcon)
                },
            )
        },
        content = ComposableSingletonsSupportFaqScreenKt.screenContent,
    )
}

/** Each question with its answer, divided by hairlines. */
@Composable
internal fun FaqListCard(items: List<FaqItem>) {
    GallonCard {
        // A divider goes before every item except the first, so n items get n − 1 dividers. An
        // empty list draws an empty card.
        items.forEachIndexed { index, item ->
            if (index > 0) GallonDivider()
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(item.question, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium)
                Text(item.answer, style = MaterialTheme.typography.bodyMedium, color = gallonBody)
            }
        }
    }
}

/**
 * Four entries, in display order. They cover how consumption is computed between two full fills,
 * the missed-last-record switch, adding a car, and recording an expense.
 */
internal val FAQ_ITEMS = listOf(
    FaqItem(
        "油耗是怎么计算的？",
        "油耗按两次加满之间计算：用后一次加满时的里程减去前一次加满时的里程，" +
            "再用这段里程内加入的油量换算成每百公里油耗。没有加满的记录会计入下一次加满。",
    ),
    FaqItem(
        "「上次漏记」是什么意思？",
        "如果上一次加油没有记下来，记这一次时打开「上次漏记」。这一段里程的油量不完整，" +
            "所以不计算这一段的油耗，从这次加满重新开始计算。",
    ),
    FaqItem("怎样添加车辆？", "在「我的」里点「添加」，选择汽车或摩托车，选好所在城市与车型，填写购车价格、里程与购车日期后保存。"),
    FaqItem("怎样记录一笔花费？", "在「消耗」页点「记一笔」，填写金额、类型、时间与备注后保存；也可以在车辆详情的「花费记录」里添加和修改。"),
)
