package ru.pelsatro.dbwidgets;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;

import java.security.InvalidParameterException;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.widgets.DrariLixWidget;
import ru.drarilix.common.widgets.OnBeforeSelectListener;
import ru.drarilix.common.widgets.OnSelectedListener;
import ru.drarilix.common.widgets.OutlinedFieldWidget;
import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup;
import ru.drarilix.multiversion.dbobjects.GoodGroup;
import ru.belrorex.app.ReportViewerResultReceiver;

/**
 * ссылка на товарную группу
 * по умолчанию выбирается первая группа в порядке сортировки
 */
public class GoodGroupWidget extends OutlinedFieldWidget implements DrariLixWidget, View.OnClickListener
{
	/*
	* Значение ссылки на товарную группу
	 */
	public FilterGoodGroup goodGroup;
	/*
	 * Обработчик вызываемый при выборе различных групп
	 */
	public OnSelectedListener SelectListener;
	
	/**
	 * Дополнительный список особых элементов
	 * (не являющихся наследниками DbObject)
	 */
	public String[] specialItems;

	/**
	 * Обработчик по возвращении из активити с таблицей товарных групп
	 */
	public ReportViewerResultReceiver receiver;

	/**
	 * Конструктор для динамического создания.
	 * @param context     Контекст
	 */
	public GoodGroupWidget(Context context) {
		super(context);
		goodGroup = new FilterGoodGroup(null, null);
		SelectListener = null;
		specialItems = new String[] {};
		receiver = new ReportViewerResultReceiver(this, 8);
		init();
	}

	/**
	 * Конструктор inflate
	 * @param context     Контекст
	 * @param attrs       Атрибуты
	 */
	public GoodGroupWidget(Context context, AttributeSet attrs) {
        // Fields are set before init() because init() reads Globals and calls set(), which
        // replaces goodGroup.
        super(context, attrs);
        // Starts as an empty reference, so get() and onClick() never meet a null goodGroup.
        goodGroup = new FilterGoodGroup(null, null);
        SelectListener = null;
        specialItems = new String[] {};
        receiver = new ReportViewerResultReceiver(this, 8);
        init();
	}

	/*
	 * Инициализация компонента
	 */
	public final void init()
	{
		bindingLayout.textEdit.setOnClickListener(this);
		bindingLayout.layout.setEndIconOnClickListener(this);

		// Any value set in the constructor is replaced here. The list always opens with the single
		// showAll entry until setSpecialItems is called.
		specialItems = new String[] {Globals.context.getString(R.string.showAll)};
		
		// The default is the group with the lowest Sort. With an empty table the reference stays
		// empty and the text field is left as it is.
		String query = "SELECT ID FROM GoodGroups ORDER BY Sort LIMIT 1";
		Cursor cursor = Globals.CurrentDatabase.Database.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			Object obj = GoodGroup.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database, cursor.getString(0));
			set(obj);
		}
		
		// Closed whether or not a row was found.
		cursor.close();
	}

	/**
	 * Назначение дополнительных особых элементов в список
	 * @param value Массив строк, которые должны быть отображены в списке в начале
	 */
	public void setSpecialItems(String[] value) { specialItems = value; }
	
	/**
	 * Получение дополнительных особых элементов
	 * @returns     Массив строк, которые должны быть отображены в списке в начале
	 */
	public String[] getSpecialItems() { return specialItems; }

	/**
	 * Текущее значение ссылки
	 */
	@Override
	public FilterGoodGroup get()
	{
		return goodGroup;
	}

	/**
	 * Задание значения ссылки
	 * @param value  GoodGroup, String или FilterGoodGroup
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void set(Object value)
	{
		// A String becomes a search-text reference and a GoodGroup becomes a group reference. Any
		// other type, null included, throws InvalidParameterException and leaves goodGroup
		// unchanged.
		if (value instanceof String)
			goodGroup = new FilterGoodGroup(null, (String)value);
		else if (value instanceof GoodGroup)
			goodGroup = new FilterGoodGroup((GoodGroup)value, null);
		else if (value instanceof FilterGoodGroup)
			this.goodGroup = (FilterGoodGroup)value;
		else
			throw new InvalidParameterException("Неверный тип параметра goodGroup");

		if (goodGroup == null)
			bindingLayout.textEdit.setText("");
		else
			bindingLayout.textEdit.setText(goodGroup.toString());
	}

	@Override
	public void setError(String error) {
		bindingLayout.layout.setError(error);
		// The error line is shown only for non-blank text, so passing "" clears it.
		bindingLayout.layout.setErrorEnabled(!error.isBlank());
	}

	@Override
	public void setHint(String hint) {
		bindingLayout.textEdit.setHint(hint);
	}

	/**
	 * Не поддерживается
	 */
	public void setOnBeforeSelectListener(OnBeforeSelectListener listener)
	{
		// Before-select hooks are not offered, so this always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setOnSelectedListener(OnSelectedListener listener)
	{
		SelectListener = listener;
	}
	
	/**
	 * Обработчик для кнопки
	 */
	@Override
	public final void onClick(View v)
	{
		// Opens the group picker. The choice comes back through receiver, which travels as a
		// Parcelable extra.
		Intent intent = new Intent();
		intent.setClass(getContext(), GoodGroupsActivity.class);
		intent.putExtra("ResultReceiver", receiver);
		intent.putExtra("SpecialItems", specialItems);
		intent.putExtra("TableName", "GoodGroups");
		
		// Empty strings stand for "no group" and "no search text", so the activity always gets
		// non-null extras.
		intent.putExtra("GroupId", goodGroup.getGoodGroup() == null
				? "" : goodGroup.getGoodGroup().Id);

		intent.putExtra("SearchString", goodGroup.getStr() == null ? "" : goodGroup.getStr());
		getContext().startActivity(intent);
	}
}
