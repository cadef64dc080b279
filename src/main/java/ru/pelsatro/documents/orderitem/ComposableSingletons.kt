/*
 * Holds the shared composable lambdas that draw one Text each: yes, no and ok button labels,
 * dialog titles for deleting the item or all scanned labels, the main title and a one-line finish
 * label. Each lives as a property of an object, so it is built once and the same instance is
 * reused on every composition instead of a new lambda each time.
 */
package ru.pelsatro.documents.orderitem

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import ru.drarilix.catalog.huawei.R

/**
 * Lambdas that take a RowScope receiver fit button content slots; the others are plain titles.
 */
object ComposableSingletons {

    /**
     * The second argument false creates the lambda as not tracked; each instance has its own
     * integer key.
     */
    val lambda3 = composableLambdaInstance(
        1265330251,
        false,
        @Composable fun RowScope.() {
            Text(
                stringResource(R.string.yes)
            )
        }
    )

    val lambda4 = composableLambdaInstance(
        -1625767859,
        false,
        @Composable fun RowScope.() {
            Text(
                stringResource(R.string.no)
            )
        }
    )

    val lambda5 = composableLambdaInstance(
        928920787,
        false,
        @Composable fun() {
            Text(stringResource(R.string.deleteItem))
        }
    )

    /**
     * Same yes and no texts as lambda3 and lambda4, but as separate instances with their own keys.
     */
    val lambda6 = composableLambdaInstance(
        -579658054,
        false,
        @Composable fun RowScope.() {
            Text(stringResource(R.string.yes))
        }
    )

    val lambda7 = composableLambdaInstance(
        401296760,
        false,
        @Composable fun RowScope.() {
            Text(stringResource(R.string.no))
        }
    )

    val lambda8 = composableLambdaInstance(
        -477848270,
        false,
        @Composable fun() {
            // The only label here given as literal text instead of a string resource, so it does
            // not follow the app's resource translations.
            Text("Удалить все отсканированные марки?")
        }
    )

    val lambda9 = composableLambdaInstance(
        771200781,
        false,
        @Composable fun RowScope.() {
            Text(stringResource(R.string.ok))
        }
    )

    val lambda1 = composableLambdaInstance(
        159908491,
        false,
        @Composable fun() {
            Text(stringResource(R.string.main))
        }
    )

    val lambda2 = composableLambdaInstance(
        -1786151185,
        false,
        @Composable fun RowScope.() {
            // maxLines = 1 keeps the label on a single line even in a narrow button, cutting off
            // what does not fit.
            Text("Завершить", maxLines = 1)
        }
    )
}
