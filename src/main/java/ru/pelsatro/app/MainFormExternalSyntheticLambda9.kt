/*
 * Pairs a MenuItem with a MainForm and defines no behavior of its own.
 */
package ru.pelsatro.app

import android.view.MenuItem

class MainFormExternalSyntheticLambda9(val item: MenuItem, val form: MainForm) {
}
