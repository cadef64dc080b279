/*
 * Stores a questionnaire document in SQLite across three tables: the header goes in Ankets,
 * per-good answers in AnketaTables keyed by Doc, and category ids in Properties keyed by the
 * header table id and the document id as text. doLoad fills the fields from these tables. doSave
 * writes them back by replacing the header and then deleting and reinserting the child rows.
 * doSerialize turns the stored rows into tab-separated text. Drafts are saved under the negated
 * number, while doSerialize reads the rows stored under getNumber() as is, which is the id a
 * posted save writes.
 */
package ru.belrorex.documents;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.hms.push.AgentSettings;

import java.util.Date;
import java.util.UUID;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Formatter;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.Metadata;
import ru.drarilix.multiversion.documents.DocInfo;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.drarilix.multiversion.preferences.UserSettings;

public final class AnketaDocument extends ru.pelsatro.documents.AnketaDocument {
	
	public AnketaDocument(DrariLixContext context)
	{
		super(context);
	}
	
	@Override
	public final DocInfo getDocInfo() {
		return new DocInfoFactory().fromClass(getDrarilixContext().dbParams, ru.belrorex.documents.AnketaDocument.class);
	}
	
	@Override
	public final Metadata.Table getHeaderTable()
	{
		return Globals.CurrentDatabase.metadata.Tables.get("Ankets");
	}

	@Override
	public final Metadata.Table getTableTable()
	{
		return Globals.CurrentDatabase.metadata.Tables.get("AnketaTables");
	}

	@Override
	public final void doLoad(int ID) {
		Cursor cursor;
		String sql;
		// Column positions in this SELECT are the cursor indexes used below, so adding or
		// reordering a column means shifting every getX index that follows.
		sql = "SELECT Date,Firm,Client,Comment,Sent,Form,FormAnswer,Requisites,CreateDate,BackgroundSend,SentMessage, Task, ExtId, ReceivedNumber, WorkTime, CreateDateTime, CreateLatitude, CreateLongitude, NumberSecond, UniqueId "
				+ "FROM " + getHeaderTable().Name + " WHERE ID=" + Integer.toString (ID);
		cursor = getDrarilixContext().db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			// The number is kept positive even when a draft is read under a negative id; doSave
			// negates it again when saving as a draft.
			setNumber(Math.abs(ID));
			setDate(new Date(cursor.getLong(0)));
			String firmId = cursor.getString(1);
			// A null Firm column leaves Firm null.
			Firm = firmId == null ? null : (ru.drarilix.multiversion.dbobjects.Firm) ru.drarilix.multiversion.dbobjects.Firm.load(firmId, getDrarilixContext());
			Client = (ru.drarilix.multiversion.dbobjects.Client) ru.drarilix.multiversion.dbobjects.Client.load(cursor.getString(2), getDrarilixContext());
			setComment(cursor.getString(3));
			setSent(cursor.getInt(4) > 0);
			ClientAnketaForm = cursor.getString(5);
			FormAnswer = cursor.getString(6);
			setRequisites(cursor.getString(7));
			setCreateDate(new Date(cursor.getLong(8)));
			setBackgroundSend(cursor.getInt(9) > 0);
			setSentMessage(cursor.getString(10));
			setTaskId(cursor.getString(11));
			setExtId(cursor.getString(12));
			setReceivedNumber(cursor.getString(13));
			setWorkTimeCounter(cursor.getInt(14));
			// Creation time and coordinates are passed in as one group, and doSave writes the base
			// values back with putAll(getBaseValues()).
			setBaseValues(cursor.getLong(15), cursor.getDouble(16), cursor.getDouble(17));
			setNumberSecondValue(cursor.getString(18));
			// A malformed or null UniqueId makes UUID.fromString throw.
			setUniqueId(UUID.fromString(cursor.getString(19)));
		}
		cursor.close();

		// If no header row matched, the fields keep their previous values, but goods and
		// categories are still read for this id.
		sql = "SELECT Good,FormAnswer FROM " + getTableTable().Name+ " WHERE Doc=" + Integer.toString(ID) + " ORDER BY [Index]";
		cursor = getDrarilixContext().db.rawQuery(sql, null);
		int rowIndex = 0;
		while (cursor.moveToNext()) {
			// Row indexes count up from 0 in [Index] order, and doSave writes getIndex() back, so
			// the order survives a save.
			ru.drarilix.multiversion.documents.GoodRow tableRow = new ru.drarilix.multiversion.documents.GoodRow(getDrarilixContext().dbParams, getDrarilixContext().db, rowIndex++);
			String goodID = cursor.getString (0);
			tableRow.setGood(ru.drarilix.multiversion.dbobjects.Good.load(goodID, getDrarilixContext()));
			tableRow.setFormAnswer(cursor.getString(1));
			Table.put (goodID, tableRow);
		}
		cursor.close();

		// ObjectID is compared as text, the same form doSave writes with Integer.toString(docID).
		sql = "SELECT PropertyID FROM Properties WHERE TableID=" + Integer.toString(getHeaderTable().Id) + " AND ObjectID='" + Integer.toString(ID) + "'";
		cursor = getDrarilixContext().db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			getCategories().add(cursor.getString(0));
		}
		cursor.close();
	}

	@Override
	public final void doOpen(Activity parentActivity, int docNumber) {
		Intent intent = new Intent();
		intent.setClass(Globals.context, AnketaActivity.class);
		intent.setAction("Open");
		intent.putExtra("ID", docNumber);
		parentActivity.startActivity(intent);
	}

	@Override
	public final void doSave(boolean draftSave) throws MessageException {

		// проверка на корректность заполнения
		if (draftSave) {
			// разрешается сохранение пустого клиента и анкеты в не проведеные
			// документы
		} else {
			// A posted save needs a client with a non-empty id and a form with visible content; a
			// draft skips both checks.
			if ((Client == null) || (Client.Id.length() == 0)) {
				throw new MessageException(Globals.context, R.string.msgClientEmpty);
			}
			String form = ClientAnketaForm;
			int length = form.length();
			boolean anketaEmpty = true;
			// The form is scanned by code point, so a surrogate pair counts as one character; an
			// empty form or one holding only whitespace is rejected.
			for (int offset = 0; offset < length; ) {
				int codePoint = form.codePointAt(offset);
				if (!Character.isWhitespace(codePoint)) {
					anketaEmpty = false;
					break;
				}
				offset += Character.charCount(codePoint);
			}
			if (anketaEmpty) {
				throw new MessageException(Globals.context, R.string.msgAnketaEmpty);
			}
		}

		// сохранение в таблицу шапок анкет
		int docID = getNumber();
		if (draftSave) {
			// Drafts are keyed by the negated number, e.g. document 12 saved as a draft goes to
			// row ID -12, apart from its posted row 12.
			docID = -docID;
		}
		ContentValues values = new ContentValues();
		values.put("ID", docID);
		values.put("Date", getDate().getTime());
		values.put("ExtId", getExtId());
		values.put("Firm", Firm == null ? "" : Firm.Id);
		values.put("Client", Client == null ? "" : Client.Id);
		values.put("Sent", getSent());
		values.put("Comment", getComment());
		values.put("Form", ClientAnketaForm);
		values.put("FormAnswer", FormAnswer);
		values.put("Requisites", getRequisites());
		values.put("CreateDate", getCreateDate().getTime());
		values.put("WorkTime", getWorkTimeCounter());
		values.put("BackgroundSend", getBackgroundSend());
		// The sent message is cleared on every save.
		values.put("SentMessage", "");
		values.put("Task", getTaskId());
		values.put("ReceivedNumber", getReceivedNumber());
		values.put("NumberSecond", getNumberSecondValue());
		values.put("UniqueId", getUniqueId().toString());
		values.putAll(getBaseValues());

		// replace inserts the row or overwrites the one with the same ID; a failure is only
		// logged, and the child tables are still rewritten afterwards.
		if (getDrarilixContext().db.replace(getHeaderTable().Name, null, values) == -1) {
			Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument));
		}

		// сохранение в таблицу позиций
		String sql = "DELETE FROM " + getTableTable().Name + " WHERE Doc=" + Integer.toString(docID);
		// Old goods rows are deleted first so rows removed in memory do not remain; the inserts
		// then recreate the current set under docID.
		getDrarilixContext().db.execSQL(sql);
		for (ru.drarilix.multiversion.documents.GoodRow tableRow : Table.values()) {
			values = new ContentValues();
			values.put("[Index]", tableRow.getIndex());
			values.put("Doc", docID);
			values.put("Good", tableRow.getGood().Id);
			values.put("FormAnswer", tableRow.getFormAnswer());
			getDrarilixContext().db.insert(getTableTable().Name, null, values);
		}

		// сохранение в таблицу категорий
		sql = "DELETE FROM Properties WHERE ObjectID='" + Integer.toString(docID) + "' AND TableID=" + Integer.toString(getHeaderTable().Id);
		// Categories are rewritten the same way, each with Value stored as an empty string.
		getDrarilixContext().db.execSQL(sql);
		for (String category: getCategories()) {
			values = new ContentValues();
			values.put("PropertyID", category);
			values.put("TableID", getHeaderTable().Id);
			values.put("ObjectID", Integer.toString(docID));
			values.put("Value", "");
			getDrarilixContext().db.insert("Properties", null, values);
		}

		// Сразу после первого сохранения формируем номер документа
		if (getReceivedNumber().length() == 0)
		{
			// formatDocNumber(false) can return an empty string; the number then stays blank and
			// the next save tries again.
			setReceivedNumber(formatDocNumber(false));
			if (getReceivedNumber().length() > 0)
			{
				// Номер получен, сохраним его в ЛД
				sql = "UPDATE " + getHeaderTable().Name + " SET ReceivedNumber=?1 WHERE ID=?2";
				Object[] parameters = new Object[]
						{
								getReceivedNumber(),
								docID
						};
				// Only the number column is updated, through bound parameters, in the row under
				// docID, which is negative for a draft.
				getDrarilixContext().db.execSQL(sql, parameters);
			}
		}

	}

	@Override
	public final String doSerialize() throws MessageException {
		// A client whose id starts with NC_ stops serialization with a MessageException before any
		// query runs.
		if (Client.Id.startsWith("NC_")) {
			throw new MessageException(Globals.context, R.string.msgClientNotSent);
		}

		final UserSettings.ProtocolVersion protocolVersion = AgentSettings.getProtocolVersion(getDrarilixContext().db);
		final StringBuilder text = new StringBuilder();

		// The header line holds date, ID, form, an empty field, client, an empty field, comment,
		// answers, create date, work time, requisites, task and photos, then the location part,
		// then from protocol 5050090 on a tab and the unique id, ending in CRLF.
		final String sql = "SELECT Date,ID,Firm,Client,Comment,Form,FormAnswer,CreateDate,WorkTime,Requisites,Task,CreateDateTime, CreateLatitude, CreateLongitude, UniqueId "
				+ "FROM " + getHeaderTable().Name + "\nWHERE ID='" + Integer.toString(getNumber()) + "'";
		Cursor cursor = getDrarilixContext().db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			text.append(Formatter.formatDate(new Date(cursor.getLong(0)))).append("\t");
			text.append(cursor.getString(1)).append("\t");
			text.append(cursor.getString(5)).append("\t\t");
			text.append(cursor.getString(3)).append("\t\t");
			text.append(cursor.getString(4)).append("\t");
			// Tabs become U+001F and CRLF pairs become U+001E, so embedded text cannot split a
			// field or a line; a lone newline is left as it is.
			text.append(cursor.getString(6).replace('\t', '\u001F').replace("\r\n", "\u001E")).append("\t");
			text.append(Formatter.formatDate(new Date(cursor.getLong(7)))).append("\t");
			text.append(cursor.getString(8)).append("\t");
			text.append(cursor.getString(9).replace("\r\n", "\u001E").replace('\t', '\u001F')).append("\t");
			text.append(cursor.getString(10)).append("\t"); //Task
			// Photos are joined with U+001F and no tab follows, so the location text is appended
			// directly after them.
			text.append(TextUtils.join("\u001F", getPhotos())); //Photos
			text.append(serializeCreateAndSendLocations(cursor.getLong(11),cursor.getDouble(12), cursor.getDouble(13)));
			if (protocolVersion.toInt() >= 5050090)
			{
				text.append("\t");
				text.append(cursor.getString(14));
			}
			text.append("\r\n");
		}
		cursor.close();

		// Категории
		String s = "SELECT PropertyID FROM Properties WHERE TableID=" + Integer.toString(getHeaderTable().Id) + " AND ObjectID='" + Integer.toString(getNumber()) + "'";
		cursor = getDrarilixContext().db.rawQuery(s, null);
		// The second line lists category ids separated by tabs, e.g. A and B give "A\tB\r\n"; with
		// no categories it is a bare CRLF.
		boolean first = true;
		while (cursor.moveToNext()) {
			if (!first) {
				text.append('\t');
			}
			first = false;
			text.append(cursor.getString(0));
		}
		cursor.close();
		text.append("\r\n");
		// The goods section is written only when AgentSettings allows goods in questionnaires: one
		// "good\tanswer" line per row in [Index] order, with answers escaped like the header.
		if (AgentSettings.isGoodsInAnketa(getDrarilixContext().db)) {
			final String sqlGoods = "SELECT Good,FormAnswer\r\n" + "FROM " + getTableTable().Name
					+ "\r\nWHERE Doc='" + Integer.toString(getNumber())
					+ "'\r\nORDER BY [Index]";
			cursor = getDrarilixContext().db.rawQuery(sqlGoods, null);
			while (cursor.moveToNext()) {
				text.append(cursor.getString(0)).append("\t");
				text.append(cursor.getString(1).replace("\r\n", "\u001E").replace('\t', '\u001F')).append("\r\n");
			}
			cursor.close();
			text.append("\r\n"); // пустая строка завершает секцию товаров
		}
		return text.toString();
	}

}
