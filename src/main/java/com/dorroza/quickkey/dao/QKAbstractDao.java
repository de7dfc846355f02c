package com.dorroza.quickkey.dao;

import android.database.Cursor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's DAOs. greenDAO 2.1 answers a query with no rows with the immutable
 * Collections.EMPTY_LIST, while DataManager and QuickKeyDao add new rows to the lists queries
 * give them (User.getStudents(), Quiz.getQuestions(), getAllQuizSheets() and the like), so an
 * empty result is handed out as a new ArrayList instead.
 */
public abstract class QKAbstractDao<T> extends AbstractDao<T, Long> {

    public QKAbstractDao(DaoConfig config) {
        super(config);
    }

    public QKAbstractDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected List<T> loadAllFromCursor(Cursor cursor) {
        List<T> list = super.loadAllFromCursor(cursor);
        return list.isEmpty() ? new ArrayList<T>() : list;
    }
}
