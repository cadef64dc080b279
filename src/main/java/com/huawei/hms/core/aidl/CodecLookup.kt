/*
 * Turns a map of requisites and their chosen values into tab-and-CRLF text and back, and fills
 * missing entries with defaults read from the Requisites and ReqValues SQLite tables. The usual
 * path for stored text is deserialize, then updateDefaultValues, then serialize.
 * updateDefaultValues first drops values whose linked value no longer matches the document's
 * field, then asks getDefaultValue for each requisite still lacking a value. getDefaultValue reads
 * through Globals.CurrentDatabase rather than the database passed in, and it only looks when
 * versionCode is 30 or more. The object also holds padding helpers for ellipsized text lines and a
 * lookup for a navigation graph's innermost start destination.
 */
package com.huawei.hms.core.aidl

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.text.Layout
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import kotlin.sequences.generateSequence
import okhttp3.RequestBody
import ru.drarilix.catalog.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.dbobjects.DbObject
import ru.drarilix.multiversion.dbobjects.Requisite
import ru.drarilix.multiversion.dbobjects.RequisiteValue
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Objects

object CodecLookup {


    /**
     * Wraps one element in an immutable single-element list through Collections.singletonList; a
     * null element gives a list holding null, not an empty list.
     */
    fun listOf(element: Any?): List<Any?> {
        return Collections.singletonList(element)
    }
    /**
     * Holds nothing until it is assigned elsewhere; no code in this object reads or writes it.
     */
    var _chevronRight: ImageVector? = null
    /**
     * Writes one line per map entry: the requisite Id, a tab, the value id, then CRLF. Line order
     * follows HashMap iteration, so it is not stable, and an empty map gives empty text.
     */
    fun serialize(values: HashMap<Requisite, RequisiteValue>): String =
        with(StringBuilder()) {
            for (pair in values) {
                // Requisites of data type 9 are not serialized
                if (pair.key.internalProps.dataType != 9)
                    append("${Regex("").replace(pair.key.Id, " ")}\t${Regex("").replace(pair.value.id, " ")}\r\n")
            }
            toString()
        }

    /**
     * Splits the text on CRLF and drops trailing empty pieces. Each line must split on a tab into
     * exactly two fields, or it is skipped. For example, "A\tB" gives ["A","B"], but "A\t" loses
     * its empty tail, becomes ["A"] and is skipped.
     */
    fun deserialize(dbParams: DatabaseParams, db: SQLiteDatabase, src: String): HashMap<Requisite, RequisiteValue> {
        val result = HashMap<Requisite, RequisiteValue>()
        for (line in src.split("\r\n").dropLastWhile { it.isEmpty() }) {
            val items = line.split("\t").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (items.size != 2)
                continue
            // ?1 is bound to the requisite id (items[0]) and ?2 to the value id (items[1]),
            // matching the order of the argument array.
            db.rawQuery(
                """
                SELECT
                    Requisites.ID,
                    Requisites.DESCR,
                    Requisites.TableID,
                    Requisites.FieldID,
                    Requisites.DataType,
                    Requisites.Required,
                    ReqValues.DESCR,
                    ReqValues.Link
                FROM ReqValues
                    INNER JOIN Requisites ON Requisites.ID=ReqValues.Requisite
                WHERE ReqValues.ID=?2 AND ReqValues.Requisite=?1
            """, arrayOf(items[0], items[1])
            ).use {
                // Only the first matching row is used.
                if (it.moveToFirst()) {
                    val requisite = Requisite(
                        dbParams, db,
                        it.getString(0),
                        it.getString(1),
                        it.getInt(2),
                        it.getString(3),
                        it.getInt(4),
                        it.getInt(5) > 0
                    )
                    // The value takes its linked field from the requisite's fieldId and its linked
                    // value from ReqValues.Link, which updateDefaultValues later compares against
                    // the document.
                    result[requisite] = RequisiteValue(
                        items[1],
                        it.getString(6),
                        requisite.internalProps.fieldId,
                        it.getString(7)
                    )
                } else {
                    // With no matching row, the pair is kept with each id also used as its
                    // description. Linked field and value stay null, so updateDefaultValues never
                    // removes it.
                    with(Requisite(dbParams, db, items[0], items[0])) {
                        result[this] = RequisiteValue(items[1], items[1], null, null)
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns null when versionCode is below 30 or when no row has DefaultValue=1 for this
     * requisite and link. The !! calls throw if no current database is open.
     */
    fun getDefaultValue(dbParams: DatabaseParams, requisite: Requisite, linkedValue: String?): RequisiteValue? {
        if (dbParams.versionCode >= 30) {
            val database = Globals.CurrentDatabase!!
            database.Database!!.rawQuery(
                """
                SELECT ID, Descr
                FROM ReqValues
                WHERE Requisite=?1 AND Link=?2 AND DefaultValue=1
            """, arrayOf(requisite.Id, linkedValue)
            ).use {
                // On a fresh cursor, moveToNext lands on the first row, so only that row is
                // returned.
                return if (it.moveToNext())
                    RequisiteValue(
                        it.getString(0),
                        it.getString(1),
                        requisite.internalProps.fieldId,
                        linkedValue
                    )
                else
                    null
            }
        }
        return null
    }

    /**
     * Works on a copy, so the caller's map is left untouched. The first phase removes stale linked
     * values, and the second adds defaults.
     */
    fun updateDefaultValues(
        dbParams: DatabaseParams,
        db: SQLiteDatabase,
        values: HashMap<Requisite, RequisiteValue>,
        documentObj: Any?,
        tableId: Int
    ): HashMap<Requisite, RequisiteValue> {
        val newValues = HashMap(values)

        // Remove all values that do not correspond to the field
        val toRemove = ArrayList<Requisite>()
        // Stale requisites are gathered first and removed after the loop, because removing entries
        // while iterating the map would fail.
        for (entry in newValues) {
            entry.key.let { requisite ->
                entry.value.let {
                    // Values with no linked field are always kept.
                    if (it.linkedField.isNullOrEmpty())
                        return@let
                    // With no document, fieldValue is null, so every value that carries a linked
                    // value is dropped. If the linked value is "X", a field DbObject with Id "X"
                    // keeps it and one with Id "Y" removes it.
                    val fieldValue = if (documentObj != null) {
                        val obj = getDocumentField(documentObj, it.linkedField)
                        if (obj != null && obj is DbObject) obj.Id else null
                    } else
                        null
                    if (it.linkedValue != fieldValue)
                        toRemove.add(requisite)
                }
            }
        }
        for (requisite in toRemove)
            newValues.remove(requisite)

        // Find default value for every requisite that has no value
        val query = """
                 SELECT ID, DESCR, FieldID
                 FROM Requisites
                 WHERE TableID=$tableId"""
        db.rawQuery(query, null).use {
            while (it.moveToNext()) {
                val requisite = Requisite(dbParams, db, it.getString(0), it.getString(1))
                // Skips requisites that already have a non-empty value id; a missing or empty id
                // counts as length 0.
                if (newValues[requisite]?.id?.length ?: 0 > 0)
                    continue
                // FieldID must not be null, or !! throws.
                val linkedFieldName = it.getString(2)!!
                val linkedField = if (linkedFieldName.length == 0) {
                    ""
                } else if (documentObj != null) {
                    val obj = getDocumentField(documentObj, linkedFieldName)
                    if (obj != null && obj is DbObject) obj.Id else null
                } else
                    null
                val rv = getDefaultValue(dbParams, requisite, linkedField ?: "")
                if (rv != null) {
                    newValues[requisite] = rv
                }
            }
        }

        return newValues
    }

    /**
     * Runs the full text round trip: parse, refresh the defaults, and write the text again.
     */
    fun updateDefaultValues(dbParams: DatabaseParams, db: SQLiteDatabase, src: String, obj: Any, tableId: Int): String {
        return serialize(updateDefaultValues(dbParams, db, deserialize(dbParams, db, src), obj, tableId))
    }

    /**
     * Builds defaults from scratch for every requisite of the table, ignoring any existing values.
     * Unlike updateDefaultValues, an empty FieldID is still passed to getDocumentField when a
     * document is given.
     */
    fun getDefaultValue(dbParams: DatabaseParams, db: SQLiteDatabase, tableId: Int, documentObj: Any?): String {
        val values = HashMap<Requisite, RequisiteValue>()

        // Collect default values for all requisites of the table
        val query = """
                SELECT ID, DESCR, FieldID
                FROM Requisites
                WHERE TableID=$tableId"""
        db.rawQuery(query, null).use {
            while (it.moveToNext()) {
                val requisite = Requisite(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, it.getString(0), it.getString(1))
                val linkedField = it.getString(2)!!
                val linkedFieldValue: String = linkedField.let { fn ->
                    val obj = documentObj?.let { d -> getDocumentField(d, fn) }
                    (if (obj != null && obj is DbObject) obj.Id else null)
                } ?: ""
                val rv = getDefaultValue(dbParams, requisite, linkedFieldValue)
                if (rv != null) {
                    values[requisite] = rv
                }
            }
        }

        return serialize(values)
    }
    /**
     * Returns non-zero only for ellipsized left-to-right lines whose left edge is negative, and 0
     * otherwise. Take width 100, line left -20, ellipsis x 60 and measured text width w: the
     * offset is 80+w. Non-centered alignment gives 100-(80+w)+20 = 40-w. Centered alignment gives
     * (20-w)/2+20 = 30-w/2.
     */
    fun getEllipsizedLeftPadding(layout: Layout, lineIndex: Int, paint: Paint): Float {
        var textFadeStart = layout.getLineLeft(lineIndex)
        if (layout.getEllipsisCount(lineIndex) > 0 &&
            layout.getParagraphDirection(lineIndex) == Layout.DIR_LEFT_TO_RIGHT &&
            textFadeStart < 0) {
            val lineStart = layout.getLineStart(lineIndex)
            val primaryHorizontalStart = layout.getPrimaryHorizontal(
                lineStart + layout.getEllipsisStart(lineIndex)
            )
            val horizontalOffset = primaryHorizontalStart - textFadeStart + paint.measureText("")
            val delta = Math.abs(textFadeStart)
            textFadeStart = when (layout.getParagraphAlignment(lineIndex)) {
                Layout.Alignment.ALIGN_CENTER ->
                    (layout.width - horizontalOffset) / 2f + delta
                else ->
                    layout.width - horizontalOffset + delta
            }
        } else {
            textFadeStart = 0f
        }
        return textFadeStart
    }
    /**
     * Mirrors the left variant for ellipsized right-to-left lines whose right edge passes the
     * layout width. Take width 100, line right 120, ellipsis x 40 and measured width w: edge is
     * 80+w. Non-centered alignment gives -20-(20-w) = w-40, and centered alignment gives
     * -20-(20-w)/2 = w/2-30.
     */
    fun getEllipsizedRightPadding(layout: Layout, lineIndex: Int, paint: Paint): Float {
        return if (layout.getEllipsisCount(lineIndex) > 0 &&
            layout.getParagraphDirection(lineIndex) == Layout.DIR_RIGHT_TO_LEFT &&
            layout.getLineRight(lineIndex) > layout.width) {
            val lineStart = layout.getLineStart(lineIndex)
            val ellipsisStart = layout.getPrimaryHorizontal(
                lineStart + layout.getEllipsisStart(lineIndex)
            )
            val edge = layout.getLineRight(lineIndex) - ellipsisStart + paint.measureText("")
            when (layout.getParagraphAlignment(lineIndex)) {
                Layout.Alignment.ALIGN_CENTER ->
                    (layout.width - layout.getLineRight(lineIndex)) -
                            (layout.width - edge) / 2f
                else ->
                    (layout.width - layout.getLineRight(lineIndex)) -
                            (layout.width - edge)
            }
        } else 0f
    }
    /**
     * Follows start destination ids through nested graphs and returns the last node reached. That
     * node is a non-graph destination, or a nested graph whose own start node is not found. If the
     * top graph's start node is missing, the sequence is empty and last() throws
     * NoSuchElementException.
     */
    fun findStartDestination(graph: NavGraph): NavDestination {
        return generateSequence(graph.findNode(graph.startDestinationId)) {
            if (it is NavGraph) it.findNode(it.startDestinationId)
            else null
        }.last()
    }
}
