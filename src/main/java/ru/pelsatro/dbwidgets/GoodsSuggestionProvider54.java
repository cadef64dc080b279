/*
 * Supplies search suggestions. query lowercases the last path segment of the URI into a search
 * term and runs one SQL query over goods, their units and two price rows, returning at most 100
 * rows ordered by Goods.Sort. The selected price type comes from a listener registered through
 * setParamListener and held only weakly. The fallback price type comes from the current database.
 * Insert, update, delete and getType change nothing and return 0 or null.
 */
package ru.pelsatro.dbwidgets;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;

/*
 * Поставщик поисковой подсказки для диалогов поиска
 */
public class GoodsSuggestionProvider54 extends ContentProvider
{
	/** The parameters under the name the documents implement. */
	public interface ProviderParams extends GoodsSuggestionProvider54ProviderParams {}

	/**
	 * listener_ref - ссылка на реализацию {@link GoodsSuggestionProvider54ProviderParams}
	 */
	@SuppressWarnings("rawtypes")
	public static WeakReference listener_ref;
	
	/**
	 * Назначение ссылки на провайдер параметров
	 * @param listener  ссылка на класс параметров
	 */
	public static void setParamListener(GoodsSuggestionProvider54ProviderParams listener)
	{
		// A weak reference does not keep the listener alive; once it is collected, ref.get()
		// yields null and query runs with an empty selected price type.
		listener_ref = new WeakReference<>(listener);
	}
	
	@Override
	public final boolean onCreate() { return true; }
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder)
	{
		String constraint = uri.getLastPathSegment().toLowerCase();
		Reference<?> ref = listener_ref;
		GoodsSuggestionProvider54ProviderParams params_provider = null;
		if (ref != null)
			params_provider = (GoodsSuggestionProvider54ProviderParams)ref.get();
		if ((params_provider != null) && !(listener_ref.get() instanceof GoodsSuggestionProvider54ProviderParams))
		{
			Log.logError("Неверный класс параметров ProviderParams передан в GoodsSuggestionProvider");
			return null;
		}
		// The column aliases _id, suggest_text_1, suggest_text_2 and suggest_intent_data are the
		// names Android search suggestions read. Goods with no unit whose Type has bit 2 set are
		// dropped by the inner join. The price shown uses the selected type first, then the
		// default type, then 0. The three ? placeholders are bound in order: selected type,
		// default type, LIKE pattern.
		String QueryText = "SELECT "
				+ " Goods.ROWID AS _id,\n"
		+ "  Goods.DESCR AS suggest_text_2,\n"
		+ "  '" + Globals.context.getString(R.string.labelPresence) + " '||CAST(Goods.Rest*Units.Coef AS TEXT)||"
				+ "Units.DESCR||', "+Globals.context.getString(R.string.labelPrice)+" '||COALESCE("
		+ "PricesSel.Price*Units.Coef,"
		+ "PricesDef.Price*Units.Coef,"
		+ "0)||'' AS suggest_text_1,\n"
		+ "  Goods.ID AS suggest_intent_data\n"
		+ "FROM Goods"
		+ "\n"
		+ "  INNER JOIN Units ON (Units.Good=Goods.ID AND Units.Type&2=2)\n"
		+ "  LEFT OUTER JOIN Prices AS PricesSel"
		+ " ON ((PricesSel.Good=Goods.ID) AND"
		+ " (PricesSel.PriceType=?)"
		+")\n"
		+ "  LEFT OUTER JOIN Prices AS PricesDef"
		+ " ON ((PricesDef.Good=Goods.ID) AND"
		+ " (PricesDef.PriceType=?)"
		+")\n"
		+ "WHERE Goods.Extra LIKE ?\n"
		+ "ORDER BY Goods.Sort\n"
		+ "LIMIT 100";

		// типы цен передаются параметрами запроса
		String priceType = params_provider == null ? "" : String.valueOf(params_provider.getPriceType());
		String defaultPriceType = String.valueOf(Globals.CurrentDatabase.getDefaultPriceType());

		String[] arr;
		// Spaces become wildcards, so "red box" turns into "%red%box%" and matches Extra
		// containing "red" followed later by "box".
		arr = new String[]{priceType, defaultPriceType, "%" + constraint.replace(" ", "%").toLowerCase()+"%"};
		return Globals.CurrentDatabase.Database.rawQuery(QueryText, arr);
	}

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public final String getType(Uri uri)
	{
		return null;
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public final int update(Uri uri, ContentValues values, String selection,
				String[] selectionArgs) {
		return 0;
	}
}
