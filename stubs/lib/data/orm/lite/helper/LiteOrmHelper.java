package lib.data.orm.lite.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the data library's ORM helper, handing on to ORMLite over Android SQLite: one
 * current database, tables made from the annotated beans when first used.
 */
public class LiteOrmHelper {
	private static final LiteOrmHelper instance = new LiteOrmHelper();
	private OrmLiteSqliteOpenHelper helper;

	public static LiteOrmHelper getInstance() {
		return instance;
	}

	/**
	 * Opens the named database, creating it if new, and makes it the current one.
	 */
	public synchronized void createDb(Context context, String name) {
		if (helper != null) {
			helper.close();
		}
		helper = new OrmLiteSqliteOpenHelper(context.getApplicationContext(), name, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
			}
		};
	}

	public synchronized <T> List<T> queryAll(Class<T> cls) {
		try {
			return helper == null ? new ArrayList<T>() : dao(cls).queryForAll();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Inserts the bean, or updates the row with its id.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void save(Object bean) {
		try {
			((Dao<Object, Object>) dao(bean.getClass())).createOrUpdate(bean);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private <T> Dao<T, Object> dao(Class<T> cls) throws SQLException {
		TableUtils.createTableIfNotExists(helper.getConnectionSource(), cls);
		return helper.getDao(cls);
	}
}
