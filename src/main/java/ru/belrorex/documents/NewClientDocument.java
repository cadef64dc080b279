/*
 * Stores, loads and serializes the new-client document. Load reads one row of the "NewClients"
 * header table by number into the document's fields. doSave writes that row back and also writes a
 * row into "Clients" keyed "NC_" plus the number, so the client exists as a client record.
 * doSerialize re-reads the saved row and builds one tab-separated line whose last field depends on
 * the protocol version. There is no line table.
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
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.database.Metadata;
import ru.drarilix.multiversion.documents.DocInfo;
import ru.drarilix.multiversion.documents.DrariLixContext;


public class NewClientDocument extends ru.pelsatro.documents.NewClientDocument {

	public NewClientDocument(DrariLixContext drariLixContext) {
		super(drariLixContext);
	}

	@Override
	public void Load(int number) {
		// The base Load runs first; if no row matches, the fields keep whatever it set and the
		// number is not assigned.
		super.Load(number);
		// Columns are read by position, so the order here must stay in step with the indices 0 to
		// 31 used below.
		String sql = "SELECT Date,Comment,Sent,\tDescr, OfficialName, INN,KPP,OKPO,Address,OfficialAddress,\tContactPerson, Phone, EMail,\tIsBuyer, IsSeller, IsOrganization,\tForm,\tAccount, BIK, CorrAccount, BankName, BankTown,\n\tRequisites,CreateDate,BackgroundSend,SentMessage,\n\tWorkTime,CreateDateTime, CreateLatitude, CreateLongitude, NumberSecond, UniqueId FROM ";
		sql += getHeaderTable().Name + "\n";
		sql += "WHERE ID=" + Integer.toString(number);
		Cursor cursor = getDrarilixContext().db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			setNumber(number);
			setDate(new Date(cursor.getLong(0)));
			setComment(cursor.getString(1));
			// Flags are stored as integers; any positive value reads as true.
			setSent(cursor.getInt(2) > 0);
			Descr = cursor.getString(3);
			OfficialName = cursor.getString(4);
			INN = cursor.getString(5);
			KPP = cursor.getString(6);
			OKPO = cursor.getString(7);
			Address = cursor.getString(8);
			OfficialAddress = cursor.getString(9);
			ContactPerson = cursor.getString(10);
			Phone = cursor.getString(11);
			EMail = cursor.getString(12);
			IsBuyer = cursor.getInt(13) > 0;
			IsSeller = cursor.getInt(14) > 0;
			// Stored value 1 means OOO; 0 and every other value fall back to IP.
			switch (cursor.getInt(15)) {
				case 1:
					OrganizationType = ru.pelsatro.documents.NewClientDocument.OrganizationTypeEnum.OOO;
					break;
				case 0:
				default:
					OrganizationType = ru.pelsatro.documents.NewClientDocument.OrganizationTypeEnum.IP;
					break;
			}
			ClientAnketaForm = cursor.getString(16);
			AccountNumber = cursor.getString(17);
			BIK = cursor.getString(18);
			CorrAccountNumber = cursor.getString(19);
			BankName = cursor.getString(20);
			BankTown = cursor.getString(21);
			setRequisites(cursor.getString(22));
			// Dates are stored as epoch milliseconds.
			setCreateDate(new Date(cursor.getLong(23)));
			setBackgroundSend(cursor.getInt(24) > 0);
			setSentMessage(cursor.getString(25));
			setWorkTimeCounter(cursor.getInt(26));
			// The create date-time and its latitude and longitude are handed to the base class
			// together.
			setBaseValues(cursor.getLong(27), cursor.getDouble(28), cursor.getDouble(29));
			setNumberSecondValue(cursor.getString(30));
			// UniqueId must hold a UUID string; UUID.fromString throws on a malformed one.
			setUniqueId(UUID.fromString(cursor.getString(31)));
		}
		// The cursor is closed whether or not a row was found.
		cursor.close();
	}

	@Override
	public void doOpen(Activity parent, int id) {
		Intent intent = new Intent();
		intent.setClass(Globals.context, NewClientActivity.class);
		intent.setAction("Open");
		intent.putExtra("ID", id);
		parent.startActivity(intent);
	}

	@Override
	public void doSave() {

		ContentValues values = new ContentValues();
		values.put("ID", getNumber());
		// Links the document to the client row written below, e.g. number 17 gives "NC_17", the
		// same key used as the Clients ID.
		values.put("Client", "NC_" + Integer.toString(getNumber()));
		values.put("Date", getDate().getTime());
		values.put("DESCR", Descr);
		values.put("OfficialName", OfficialName);
		values.put("INN", INN);
		values.put("KPP", KPP);
		values.put("OKPO", OKPO);
		values.put("IsOrganization", OrganizationType.value);
		values.put("IsBuyer", IsBuyer);
		values.put("IsSeller", IsSeller);
		values.put("Address", Address);
		values.put("OfficialAddress", OfficialAddress);
		values.put("ContactPerson", ContactPerson);
		values.put("Phone", Phone);
		values.put("EMail", EMail);
		// Coordinates are written as 0, and SentMessage is cleared on every save.
		values.put("Latitude", 0);
		values.put("Longitude", 0);
		values.put("Form", ClientAnketaForm);
		values.put("Comment", getComment());
		values.put("Sent", getSent());
		values.put("Requisites", getRequisites());
		values.put("CreateDate", getCreateDate().getTime());
		values.put("WorkTime", getWorkTimeCounter());
		values.put("Account", AccountNumber);
		values.put("BIK", BIK);
		values.put("CorrAccount", CorrAccountNumber);
		values.put("BankName", BankName);
		values.put("BankTown", BankTown);
		values.put("BackgroundSend", getBackgroundSend());
		values.put("SentMessage", "");
		values.put("NumberSecond", getNumberSecondValue());
		values.put("UniqueId", getUniqueId().toString());
		// Base values are merged last, so they override any same-named keys put above.
		values.putAll(getBaseValues(false));
		// replace returns -1 on failure; the error is only logged, and the Clients write below
		// still runs.
		if (getDrarilixContext().db.replace(getHeaderTable().Name, null, values) == -1)
			Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument));

		// Builds one payment line, e.g. account 123, bank B, BIK 456, corr. account 789 gives "р/с
		// 123, в банке B, БИК 456, к/с 789".
		String PaymentReq = "р/с " + AccountNumber + ", в банке " + BankName + ", БИК " + BIK + ", к/с " + CorrAccountNumber;

		values = new ContentValues();
		values.put("ID", "NC_" + Integer.toString(getNumber()));
		values.put("Sort", 0);
		values.put("DESCR", Descr);
		values.put("PARENT", "");
		values.put("IsGroup", 0);
		values.put("Address", Address);
		values.put("Debt", "");
		values.put("PriceType", getDrarilixContext().dbParams.getDefaultPriceType());
		values.put("Comment", getComment());
		values.put("Gruzopoluch", OfficialName);
		values.put("OfficialName", OfficialName);
		values.put("PaymentReq", PaymentReq);
		values.put("OfficialAddress", OfficialAddress);
		values.put("INN", INN);
		values.put("KPP", KPP);
		values.put("Color", 0);
		values.put("Label", 0);
		values.put("Discount", "");
		values.put("Firm", "");
		values.put("PriceTypeNotEditable", 0);
		values.put("DiscountNotEditable", 0);
		values.put("Phone", Phone);
		values.put("Email", "");
		values.put("OKPO", OKPO);
		values.put("Form", ClientAnketaForm);
		values.put("Latitude", 0);
		values.put("Longitude", 0);
		values.put("LongDescr", "");
		// Lower-cased name and address joined by a space, e.g. "Shop" and "Main St" give "shop
		// main st".
		values.put("Extra", Descr.toLowerCase() + " " + Address.toLowerCase());
		values.put("Picture", "");
		values.put("GruzAddress", "");
		values.put("GruzOfficialAddress", "");
		values.put("GruzPaymentReq", "");
		values.put("IsEndCustomer", "");
		// Checks that one value was put for each field of the Clients metadata, so a column added
		// to Clients needs a matching put here.
		Log.assertTrue("Заполнены не все поля клиента", (values.size() == Globals.CurrentDatabase.metadata.Tables.get("Clients").Fields.size()));
		if (getDrarilixContext().db.replace("Clients", null, values) == -1)
			Log.logError(Globals.context.getString(R.string.msgErrorSavingDocument));
	}

	@Override public String doSerialize() {
		// The protocol version, as an int, decides below whether the unique id is sent.
		int version = AgentSettings.getProtocolVersion(getDrarilixContext().db).toInt();
		StringBuilder result = new StringBuilder();
		String sql = "SELECT Date,ID,Descr,OfficialName,INN,KPP,OKPO,IsOrganization,IsBuyer,IsSeller,Address,";
		sql += "OfficialAddress,ContactPerson,Phone,EMail,Form,Comment,CreateDate,WorkTime,Account,BIK,CorrAccount,BankName,BankTown,Requisites,CreateDateTime, CreateLatitude, CreateLongitude, UniqueId ";
		sql += "FROM " + getHeaderTable().Name + "\n";
		// Unlike Load, the ID is compared here as a quoted string.
		sql += "WHERE ID='" + Integer.toString(getNumber()) + "'";
		Cursor cursor = getDrarilixContext().db.rawQuery(sql, null);
		// At most one row is read; with no row the result is an empty string.
		if (cursor.moveToNext()) {
			result.append(Log.DateTimeToServerString(new Date(cursor.getLong(0)))).append("\t").append(cursor.getString(1));		 // Дата, номер в системе
			result.append("\t");
			result.append(cursor.getString(2)).append("\t");		 // Наименование
			result.append(cursor.getString(3)).append("\t");		 // Полное наименование
			result.append(cursor.getString(4)).append("\t");		 // ИНН
			result.append(cursor.getString(5)).append("\t");		 // КПП
			result.append(cursor.getString(6)).append("\t");		 // ОКПО
			result.append(cursor.getString(7)).append("\t");		 // Организационная форма
			result.append(cursor.getString(8)).append("\t");		 // Покупатель
			result.append(cursor.getString(9)).append("\t");		 //Поставщик
			result.append(cursor.getString(10)).append("\t");		//Адрес физический
			result.append(cursor.getString(11)).append("\t");		//Адрес регистрации
			result.append(cursor.getString(12)).append("\t");		//Контактное лицо
			result.append(cursor.getString(13)).append("\t");		//Телефон
			// Two literal zeros stand in the coordinate fields after the e-mail.
			result.append(cursor.getString(14)).append("\t0\t0\t"); //E-mail, координаты
			result.append(cursor.getString(15)).append("\t");		//Анкета
			result.append(cursor.getString(16)).append("\t");
			result.append(Log.DateTimeToServerString(new Date(cursor.getLong(17)))).append("\t").append(cursor.getString(18));		//Создан, время работы
			result.append("\t");
			result.append(cursor.getString(19)).append("\t");		//р счет
			result.append(cursor.getString(20)).append("\t");		//бик
			result.append(cursor.getString(21)).append("\t");		//кор.счет
			result.append(cursor.getString(22)).append("\t");		//Наименование банка
			result.append(cursor.getString(23)).append("\t");		//Город банка
			// Line breaks become U+001E and tabs become U+001F so the requisites text cannot break
			// the tab-separated, CRLF-ended record.
			result.append(cursor.getString(24).replace("\r\n", "\u001E").replace('\t', '\u001F')).append("\t");		//Реквизиты
			// Photo entries are joined with U+001F into a single field.
			result.append(TextUtils.join("\u001f", getPhotos()));
			result.append(serializeCreateAndSendLocations(cursor.getLong(25), cursor.getDouble(26), cursor.getDouble(27)));
			// The unique id is appended only from protocol 5050090 on, e.g. 5050089 omits it.
			if (version >= 5050090) {
				result.append("\t");
				result.append(cursor.getString(28)); // УИД
			}
			// Each record ends with CRLF.
			result.append("\r\n");
		}
		cursor.close();
		return result.toString();
	}

	@Override
	public Metadata.Table getHeaderTable() {
		return Globals.CurrentDatabase.metadata.Tables.get("NewClients");
	}

	@Override
	public Metadata.Table getTableTable() {
		// The new-client document has no line table, so null is returned.
		return null;
	}

	@Override
	public DocInfo getDocInfo() {
		return new DocInfoFactory().fromClass(getDrarilixContext().dbParams, NewClientDocument.class);
	}

}
