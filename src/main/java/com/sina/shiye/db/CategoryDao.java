/*
 * Keeps categories in an SQLite table and implements IDao<Category> over it, writing rows with
 * SQLUtil.generateValues and rebuilding Category objects from cursors with
 * SQLUtil.generateEntries. Categories are looked up by name, optionally together with their parent
 * category name, and listed with an optional ORDER BY clause assembled from two strings.
 * getCategoriesWithSection joins the section table on section.category_name and groups consecutive
 * rows into one Category per name, each holding the Section objects built by buildSection.
 */
package com.sina.shiye.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.shiye.model.Category;
import com.sina.shiye.model.Section;
import com.sina.shiye.util.SQLUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CategoryDao implements IDao<Category> {
	private static final String TAG = "CategoryDao2";
	
	private SQLiteDatabase db;
	private static final String TABLE_NAME = "category";
	
	public static class CategoryColumns implements BaseColumns {
		public static final String NAME = "name";
		public static final String PARENT_CATEGORY = "parent_category";
		public static final String CATEGORY_AD = "category_ad";
		public static final String TIMESTAMP = "timestamp";
	}
	
	public CategoryDao(SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * Only _id is a key, so nothing stops two rows with the same name, even under the same parent;
	 * name may not be NULL, while parent_category may.
	 */
	public static void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
			.append(CategoryColumns._ID).append(" INTEGER PRIMARY KEY, ")
			.append(CategoryColumns.NAME).append(" TEXT NOT NULL, ")
			.append(CategoryColumns.PARENT_CATEGORY).append(" TEXT, ")
			.append(CategoryColumns.CATEGORY_AD).append(" BLOB, ")
			.append(CategoryColumns.TIMESTAMP).append(" TEXT")
			.append(");");
		db.execSQL(sb.toString());
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	@Override
	public void insert(Category category) {
		ContentValues values = SQLUtil.generateValues(category);
		db.insert(TABLE_NAME, null, values);
	}
	
	@Override
	public void update(Category category) {
		ContentValues values = SQLUtil.generateValues(category);
		db.update(TABLE_NAME, values, CategoryColumns.NAME + " = ? AND " + CategoryColumns.PARENT_CATEGORY + " = ?", new String[] { category.getName(), category.getParentName() });
	}
	
	@Override
	public void delete(String categoryName) {
		db.delete(TABLE_NAME, CategoryColumns.NAME + " = ?", new String[] { categoryName });
	}
	
	@Override
	public Category get(String categoryName) {
		Category category = null;
		Field[] fields = Category.class.getDeclaredFields();
		String[] columns = SQLUtil.generateNames(Category.class);
		Cursor cursor = db.query(TABLE_NAME, columns, CategoryColumns.NAME + " = ?", new String[] { categoryName }, null, null, null);
		while (cursor.moveToNext()) {
			category = (Category) SQLUtil.generateEntries(Category.class, fields, cursor);
		}
		if(cursor != null) cursor.close();
		return category;
	}

	/**
	 * columnName is pasted into the WHERE clause as written and only value is bound. The sort
	 * clause is orderBy, a space and order: "timestamp" and "DESC" give "timestamp DESC". Order is
	 * ignored when orderBy is null, and a null orderBy leaves the rows in no set order.
	 */
	public ArrayList<Category> get(String columnName, String value, String orderBy, String order) {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		String orderByClause = null;
		if(orderBy != null) {
			orderByClause = orderBy;
			if(order != null) {
				orderByClause += (" ");
				orderByClause += (order);
			}
		}
		Field[] fields = Category.class.getDeclaredFields();
		String[] columns = new String[] { CategoryColumns.NAME, CategoryColumns.PARENT_CATEGORY, CategoryColumns.CATEGORY_AD, CategoryColumns.TIMESTAMP };
		Cursor cursor = db.query(TABLE_NAME, columns, columnName + " = ?", new String[] { value }, null, null, orderByClause);
		while (cursor.moveToNext()) {
			Category category = (Category) SQLUtil.generateEntries(Category.class, fields, cursor);
			categoryList.add(category);
		}
		if(cursor != null) cursor.close();
		return categoryList;
	}
	
	@Override
	public boolean isExist(String categoryName) {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, new String[] { CategoryColumns.NAME }, CategoryColumns.NAME + " = ?", new String[] { categoryName }, null, null, null);
			if(cursor.moveToNext()) return true;
			return false;
		} finally {
			if(cursor != null) cursor.close();
		}
	}
	
	public boolean isExist(String categoryName, String parentCategoryName) {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, new String[] { CategoryColumns.NAME, CategoryColumns.PARENT_CATEGORY }, CategoryColumns.NAME + " = ? AND " + CategoryColumns.PARENT_CATEGORY + " = ?", new String[] { categoryName, parentCategoryName }, null, null, null);
			if(cursor.moveToNext()) return true;
			return false;
		} finally {
			if(cursor != null) cursor.close();
		}
	}
	
	@Override
	public ArrayList<Category> getAll() {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		Field[] fields = Category.class.getDeclaredFields();
		String[] columns = new String[] { CategoryColumns.NAME, CategoryColumns.PARENT_CATEGORY, CategoryColumns.CATEGORY_AD, CategoryColumns.TIMESTAMP };
		Cursor cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Category category = (Category) SQLUtil.generateEntries(Category.class, fields, cursor);
			categoryList.add(category);
		}
		if(cursor != null) cursor.close();
		return categoryList;
	}
	
	/**
	 * Same clause building as get(columnName, value, orderBy, order), but over every row and with
	 * the column list from SQLUtil.generateNames.
	 */
	public ArrayList<Category> getAll(String orderBy, String order) {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		String orderByClause = null;
		if(orderBy != null) {
			orderByClause = orderBy;
			if(order != null) {
				orderByClause += (" ");
				orderByClause += (order);
			}
		}
		Field[] fields = Category.class.getDeclaredFields();
		String[] columns = SQLUtil.generateNames(Category.class);
		Cursor cursor = db.query(TABLE_NAME, columns, null, null, null, null, orderByClause);
		while (cursor.moveToNext()) {
			Category category = (Category) SQLUtil.generateEntries(Category.class, fields, cursor);
			categoryList.add(category);
		}
		if(cursor != null) cursor.close();
		return categoryList;
	}

	public static final String NULL_CATEGORY = "NULL";
	/**
	 * The LEFT OUTER JOIN yields one row per section of each child category, plus one row of
	 * all-NULL section columns for a child with no sections; buildSection reads the ten selected
	 * columns by position, so their order here and there must stay in step.
	 */
	private static final String CATEGORY_JOIN_SECTION = "SELECT section.section_id, section.name, section.icon, section.desc, section.score, section.display_type, section.dynamic, section.category_name, section.select_type, section.cover FROM category LEFT OUTER JOIN section ON section.category_name=category.name WHERE category.parent_category=?";
	
	/**
	 * A new group starts whenever category_name differs from the previous non-null one, so the
	 * result depends on rows of one category arriving next to each other: names A, A, B give [A
	 * with two sections, B with one], while A, B, A give three entries. Rows with a NULL
	 * category_name, such as a childless category's join row, are skipped, and an empty cursor
	 * gives an empty list.
	 */
	public ArrayList<Category> getCategoriesWithSection(String parentName) {
		ArrayList<Category> children = new ArrayList<Category>();
		String tmp = null;
		ArrayList<Section> tmpSections = null;
		Cursor cursor = db.rawQuery(CATEGORY_JOIN_SECTION, new String[] { parentName });
		if (cursor.moveToFirst()) {
			do {
				Section s = buildSection(cursor);
				String categoryName = s.getCategoryName();
				if (categoryName != null) {
					if (tmp == null) {
						tmp = categoryName;
						tmpSections = new ArrayList<Section>();
					}
					if (!categoryName.equals(tmp)) {
						if (tmpSections != null) {
							Category category = new Category(tmpSections);
							category.setName(tmp);
							children.add(category);
						}
						tmpSections = new ArrayList<Section>();
						tmp = categoryName;
					}
					tmpSections.add(s);
				}
			} while (cursor.moveToNext());
			// Flushes the last open group, which the loop never closes itself.
			if (tmpSections != null) {
				Category category = new Category(tmpSections);
				category.setName(tmp);
				children.add(category);
			}
		}
		cursor.close();
		return children;
	}

	private Section buildSection(Cursor c) {
		Section s = new Section();
		s.setId(c.getString(0));
		s.setName(c.getString(1));
		s.setIcon(c.getString(2));
		s.setDesc(c.getString(3));
		s.setScore(c.getString(4));
		s.setDisplay_type(c.getString(5));
		s.setDynamic(c.getString(6));
		s.setCategoryName(c.getString(7));
		s.setSelectType(c.getInt(8));
		s.setCover(c.getString(9));
		return s;
	}
	
}
