package ru.pelsatro.dbwidgets;

import java.util.ArrayList;

/**
 * Элемент списка для рекурсивного отображения
 *
 */
public final class GroupItem
{
	/**
	 * Идентификатор объекта
	 */
	public final String id;
	
	/**
	 * Отображаемые сведения о группе
	 * Либо строка, либо GoodGroup
	 */
	public final Object group;
	
	/**
	 * Ссылка на родительский элемент
	 */
	public final GroupItem parent;
	
	/**
	 * Уровень иерархии
	 */
    public int level = 0;
	
	/**
	 * Дочерние группы и элементы
	 */
	public ArrayList<GroupItem> childs;

	/**
	 * Элемент развёрнут
	 */
    public boolean expanded = true;
    
	/**
	 * Элемент скрыт и не должен отображаться
	 */
    public boolean hidden = false;

	/**
	 * Конструктор
	 */
	public GroupItem(String id, Object group, GroupItem parent)
	{
		// The item starts as an expanded, visible leaf. childs is an empty list, never null.
		this.id = id;
		this.group = group;
		this.parent = parent;
		childs = new ArrayList<>();
	}
	
	@Override
	public final String toString()
	{
		// group must be non-null. Its text is what the row shows.
		return group.toString();
	}
}
