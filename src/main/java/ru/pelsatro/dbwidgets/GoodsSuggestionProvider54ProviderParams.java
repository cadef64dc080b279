package ru.pelsatro.dbwidgets;

/**
 * The returned value is bound as the first price type in every suggestion query.
 */
public interface GoodsSuggestionProvider54ProviderParams
{
	/**
	 * Возвращает тип цены, используется в поисковой подсказке для отображения соответствующей цены
	 * @return Строковый тип цены
	 */
	public String getPriceType();
}
