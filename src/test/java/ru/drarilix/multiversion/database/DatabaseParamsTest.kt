package ru.drarilix.multiversion.database

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.app.AppModule
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals

@RunWith(AppTestRunner::class)
class DatabaseParamsTest {
    @Before
    fun setUp() {
        Globals.context = ApplicationProvider.getApplicationContext()
        DatabaseParams.databasesOpened.clear()
    }

    private fun tables(p: DatabaseParams) =
        p.Database!!.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
        }

    @Test
    fun newDatabaseIsBuiltFromItsEditionsMetadataAndDeleted() {
        val p = DatabaseParams.RegisterNewDatabase("shop")
        p.OpenDatabase()
        // a new database takes the app's version (5.5)
        assertTrue(p.metadata is ru.belrorex.database.Metadata)
        assertTrue(tables(p).containsAll(p.metadata!!.Tables.keys))
        assertTrue(DatabaseParams.allDatabasePreferences.any { it.toString() == "shop" })
        p.DeleteDatabaseFile()
        assertFalse(Globals.context.databaseList().contains("shop.drarilix"))
    }

    @Test
    fun aTableThatCannotBeCreatedLeavesTheDemoDatabase() {
        val p = DatabaseParams.RegisterNewDatabase("demo")
        p.OpenDatabase()
        p.metadata!!.Tables["Broken"] = Metadata.Table("Broken", 99).apply {
            Fields["ID"] = Metadata.Field("ID", "int")
            Index.add("no such syntax")
        }
        try {
            p.RebuildDatabase()
            throw AssertionError("no error raised")
        } catch (expected: MessageException) {
        }
        p.Database!!.rawQuery("SELECT DESCR FROM Goods WHERE ID='G1'", null).use {
            assertTrue(it.moveToFirst())
            assertEquals("Demo good", it.getString(0))
        }
    }

    @Test
    fun theAppStartedAfterAnUpdateMigratesAnOlderDatabase() {
        val app = ApplicationProvider.getApplicationContext<AppModule>()
        // A 5.5 database as version 91 of the app left it: GoodRests without the Type column
        val p = DatabaseParams.RegisterNewDatabase("old").apply { setVersionCode(91); OpenDatabase() }
        p.Database!!.execSQL("DROP TABLE GoodRests")
        p.Database!!.execSQL("CREATE TABLE GoodRests (Good text, Firm text, Storage text, Rest real)")
        p.Database!!.execSQL("INSERT INTO GoodRests (Good, Firm, Storage, Rest) VALUES ('G1', 'F1', 'S1', 5)")
        app.getSharedPreferences("Global", 0).edit().putInt("VersionCode", 91).commit()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 92

        app.onCreate()
        p.Database!!.rawQuery("SELECT Type FROM GoodRests WHERE Good='G1'", null).use {
            assertTrue(it.moveToFirst())
            assertEquals(0, it.getInt(0))
        }
        assertEquals(92, p.versionCode)
    }

    /** Step 54 of the update renames a printer driver's settings key into the printer drivers' package, not the fiscal registers'. */
    @Test
    fun theUpdateTo55KeepsAPrinterDriversSettingsAPrinterDriversOnes() {
        val app = ApplicationProvider.getApplicationContext<AppModule>()
        DatabaseParams.RegisterNewDatabase("old54").apply { setVersionCode(54); OpenDatabase() }
        val global = app.getSharedPreferences("Global", 0)
        global.edit().putInt("VersionCode", 54).putString("PrinterDriverSettings_class ru.drarilix.print.EpsonEscPos203", "{}").commit()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 55

        app.onCreate()
        assertEquals("{}", global.getString("PrinterDriverSettings_class ru.drarilix.print.printer_driver.EpsonEscPos203", null))
        assertFalse(global.contains("FRDriverSettings_class ru.drarilix.print.fr_driver.EpsonEscPos203"))
    }
}
