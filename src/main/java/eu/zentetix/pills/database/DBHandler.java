/*
 * Keeps a local SQLite store of users, medication plans and their dose events, and expands each
 * plan into event rows whose times are epoch milliseconds. Callers share one handler through
 * getInstance. addPlan inserts a plan and passes its new id to generateEvent, which writes the
 * schedule and then calls CreatePending.start. deletePlan cancels alarms rebuilt from
 * listAllEvents before removing the plan and its events, and updatePlan chains deletePlan, addPlan
 * and updateUserName. Most methods open the database, read cursor columns by position into model
 * objects and close it again, so column order in onCreate and in each SELECT must match the
 * indexes read.
 */
package eu.zentetix.pills.database;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.zentetix.pills.model.EventModel;
import eu.zentetix.pills.model.PlanEventModel;
import eu.zentetix.pills.model.PlanModel;
import eu.zentetix.pills.model.UserModel;
import eu.zentetix.pills.notification.AlarmReceiver;
import eu.zentetix.pills.notification.CreatePending;

import java.util.ArrayList;
import java.util.Calendar;

public class DBHandler extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade drop and recreate all three tables on existing installs.
     */
    public static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "DNFYP.db";
    public static final String TABLE_USER = "user";
    /**
     * Every table uses _id as INTEGER PRIMARY KEY, so SQLite assigns ids on insert and db.insert
     * returns them.
     */
    public static final String COLUMN_USER_ID = "_id";
    public static final String COLUMN_USER_NAME = "name";
    public static final String TABLE_PLAN = "plan";
    public static final String COLUMN_PLAN_ID = "_id";
    public static final String COLUMN_PLAN_ID_USER = "id_user";
    public static final String COLUMN_PLAN_DRUG = "drug";
    public static final String COLUMN_PLAN_TYPE = "type";
    public static final String COLUMN_PLAN_QNT = "qnt";
    public static final String COLUMN_PLAN_QNT_FRC = "qnt_frc";
    public static final String COLUMN_PLAN_START = "start";
    public static final String COLUMN_PLAN_DAYS = "days";
    public static final String COLUMN_PLAN_HOURS = "hours";
    public static final String COLUMN_PLAN_INTERVAL = "interval";
    public static final String COLUMN_PLAN_INTERVAL_TYPE = "interval_type";
    public static final String TABLE_EVENT = "event";
    public static final String COLUMN_EVENT_ID = "_id";
    public static final String COLUMN_EVENT_ID_PLAN = "id_plan";
    public static final String COLUMN_EVENT_ID_USER = "id_user";
    public static final String COLUMN_EVENT_CALENDAR = "calendar";
    public static final String COLUMN_EVENT_TODO = "todo";
    public static final String COLUMN_EVENT_DONE = "done";
    /**
     * Shared handler returned by getInstance; setmInstance can replace or clear it.
     */
    private static DBHandler mInstance = null;

    /**
     * Builds the handler on the first call only; every later call returns that same object and
     * ignores the ctx it is given.
     */
    public static DBHandler getInstance(Context ctx) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new DBHandler(ctx.getApplicationContext());
        }
        return mInstance;
    }

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Readers fetch columns by position, so this order is a contract: getPlan reads plan
        // columns 0 to 10 and listUsers reads user columns 0 and 1 exactly as declared here.
        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "(" + COLUMN_USER_ID + " INTEGER PRIMARY KEY," + COLUMN_USER_NAME + " TEXT" + ")";
        db.execSQL(CREATE_USER_TABLE);

        String CREATE_PLAN_TABLE = "CREATE TABLE " + TABLE_PLAN + "(" + COLUMN_PLAN_ID + " INTEGER PRIMARY KEY," +
                                            COLUMN_PLAN_ID_USER +" INTEGER, "+ COLUMN_PLAN_DRUG + " TEXT," +
                                            COLUMN_PLAN_TYPE + " INTEGER," + COLUMN_PLAN_QNT + " INTEGER," +
                                            COLUMN_PLAN_QNT_FRC + " INTEGER," + COLUMN_PLAN_START + " TIMESTAMP," +
                                            COLUMN_PLAN_DAYS + " INTEGER," + COLUMN_PLAN_HOURS + " INTEGER," +
                                            COLUMN_PLAN_INTERVAL + " INTEGER," + COLUMN_PLAN_INTERVAL_TYPE + " INTEGER" + ")";
        db.execSQL(CREATE_PLAN_TABLE);

        String CREATE_EVENT_TABLE = "CREATE TABLE " + TABLE_EVENT + "(" + COLUMN_EVENT_ID + " INTEGER PRIMARY KEY," +
                                            COLUMN_EVENT_ID_PLAN + " INTEGER," + COLUMN_EVENT_ID_USER + " INTEGER," +
                                            COLUMN_EVENT_CALENDAR + " TIMESTAMP," + COLUMN_EVENT_TODO + " BOOLEAN DEFAULT TRUE," +
                                            COLUMN_EVENT_DONE + " BOOLEAN DEFAULT 'FALSE'" + ")";
        db.execSQL(CREATE_EVENT_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade, whatever oldVersion is, discards all users, plans and events and rebuilds
        // the empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
        onCreate(db);
    }

    //ADD ROWS

    public int addUser(UserModel user){

        // The name acts as a key: if a row with this name exists, its id is returned and nothing
        // is inserted; otherwise the new row id is returned. A failed insert gives -1 from
        // db.insert, which stays -1 after the cast.
        long user_id;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER +" WHERE " + COLUMN_USER_NAME + "=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(user.getName()) });

        if (cursor.getCount() == 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_USER_NAME, user.getName());
            user_id = db.insert(TABLE_USER, null, contentValues);
        } else {
            cursor.moveToFirst();
            // Column 0 is _id, read as text and parsed.
            user_id = Integer.parseInt(cursor.getString(0));
        }

        cursor.close();
        db.close();
        return (int) user_id;
    }

    /**
     * Requires that the name exists: on an empty cursor getString(0) throws. If several rows share
     * the name, the first row returned wins.
     */
    public int getUserIdByName(String name){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER +" WHERE " + COLUMN_USER_NAME + "=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(name) });
        cursor.moveToFirst();
        long user_id = Integer.parseInt(cursor.getString(0));

        cursor.close();
        db.close();
        return (int) user_id;
    }

    /**
     * Inserts the plan, then expands it into events under the new row id; generateEvent also sets
     * that id on the caller's planModel.
     */
    public void addPlan(Activity ctx, PlanModel planModel){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_PLAN_ID_USER, planModel.getUser_id());
        contentValues.put(COLUMN_PLAN_DRUG, planModel.getDrug());
        contentValues.put(COLUMN_PLAN_TYPE, planModel.getType());
        contentValues.put(COLUMN_PLAN_QNT, planModel.getQuantity());
        contentValues.put(COLUMN_PLAN_QNT_FRC, planModel.getQuantity_fraction());
        contentValues.put(COLUMN_PLAN_START, planModel.getStart());
        contentValues.put(COLUMN_PLAN_DAYS, planModel.getDays());
        contentValues.put(COLUMN_PLAN_HOURS, planModel.getHours());
        contentValues.put(COLUMN_PLAN_INTERVAL, planModel.getInterval());
        contentValues.put(COLUMN_PLAN_INTERVAL_TYPE, planModel.getInterval_type());

        long id_plan = db.insert(TABLE_PLAN, null,contentValues);
        generateEvent(ctx, (int) id_plan, planModel);
        db.close();

    }

    /**
     * interval_type picks how the schedule ends: 0 adds interval days, 1 months, 2 years to the
     * start, and 3 means a fixed count of interval doses.
     */
    public void generateEvent(Activity ctx, int id_plan, PlanModel planModel){

        planModel.setId(id_plan);
        SQLiteDatabase db = this.getWritableDatabase();

        Calendar calendarStart = Calendar.getInstance();
        java.sql.Date d=new java.sql.Date(planModel.getStart());
        calendarStart.setTime(d);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTime(d);

        int countTimes = 0;
        // Example: start 08:00, interval_type 0, interval 2, days 0, hours 12 gives an end two
        // days later and events at 08:00, 20:00, 08:00, 20:00; the next step lands exactly on the
        // end and before() stops the loop. Any other interval_type leaves calendarEnd equal to the
        // start, so no events are written.
        if(planModel.getInterval_type() == 0){
            calendarEnd.add(Calendar.DATE,planModel.getInterval());
        }
        else if(planModel.getInterval_type() == 1){
            calendarEnd.add(Calendar.MONTH,planModel.getInterval());
        }
        else if(planModel.getInterval_type() == 2){
            calendarEnd.add(Calendar.YEAR,planModel.getInterval());
        }
        else if(planModel.getInterval_type() == 3) {
            // A null end switches to the count-based loop below.
            calendarEnd = null;
            countTimes = planModel.getInterval();
        }


        if(calendarEnd != null){
            while(calendarStart.before(calendarEnd)){
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_EVENT_ID_PLAN, id_plan);
                contentValues.put(COLUMN_EVENT_ID_USER, planModel.getUser_id());
                contentValues.put(COLUMN_EVENT_CALENDAR, calendarStart.getTimeInMillis());

                db.insert(TABLE_EVENT, null,contentValues);

                // Step in hours between doses: days 1 and hours 6 give 30. The date-bounded loop
                // advances only while this step is positive.
                int countHours = (planModel.getDays() * 24) + planModel.getHours();
                calendarStart.add(Calendar.HOUR, countHours);
            }
        }
        else{
            // Fixed-count plans insert exactly interval events, the first at the start itself and
            // each later one a step apart; an interval of 0 writes none.
            for(int i = 0; i < countTimes; i++){
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_EVENT_ID_PLAN, id_plan);
                contentValues.put(COLUMN_EVENT_ID_USER, planModel.getUser_id());
                contentValues.put(COLUMN_EVENT_CALENDAR, calendarStart.getTimeInMillis());

                db.insert(TABLE_EVENT, null,contentValues);

                int countHours = (planModel.getDays() * 24) + planModel.getHours();
                calendarStart.add(Calendar.HOUR, countHours);
            }
        }

        db.close();

        // Runs only after all events are inserted and the database is closed.
        CreatePending.start(ctx, false);
    }

    /* LISTS */

    public ArrayList<UserModel> listUsers(){

        // Returns every user in table order; an empty table gives an empty list.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_USER;
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<UserModel> userList = new ArrayList<>();

        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {

                UserModel userModel = new UserModel();
                userModel.setId(Integer.parseInt(cursor.getString(0)));
                userModel.setName(cursor.getString(1));

                userList.add(userModel);
            }
        }
        cursor.close();
        db.close();
        return userList;
    }

    public ArrayList<PlanEventModel> listEvents(int userID){

        // The cut-off is one minute before now, so a dose due within the last minute still
        // appears.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -1);

        SQLiteDatabase db = this.getWritableDatabase();
        // Only events of userID whose done column holds the text 'FALSE' are returned, joined to
        // their plan for drug, dose and type, soonest first.
        String query = "SELECT event." + COLUMN_EVENT_ID_PLAN + ", plan." + COLUMN_PLAN_DRUG + " , plan." + COLUMN_PLAN_QNT +
                       ", plan." + COLUMN_PLAN_QNT_FRC + ", plan." + COLUMN_PLAN_TYPE + ", event." + COLUMN_EVENT_CALENDAR +
                       " FROM " + TABLE_EVENT + " JOIN " + TABLE_PLAN + " ON event."+ COLUMN_EVENT_ID_PLAN + " = plan." + COLUMN_PLAN_ID +
                       " WHERE event."+ COLUMN_EVENT_CALENDAR + " >= " + cal.getTimeInMillis() +
                       " AND event." + COLUMN_EVENT_ID_USER + " = " + userID +
                       " AND event." + COLUMN_EVENT_DONE + " = 'FALSE'" +
                       " ORDER BY event." + COLUMN_EVENT_CALENDAR + " ASC";
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<PlanEventModel> planEventList = new ArrayList<>();

        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {

                PlanEventModel planEventModel = new PlanEventModel();
                planEventModel.setId_plan(Integer.parseInt(cursor.getString(0)));
                planEventModel.setDrug(cursor.getString(1));
                planEventModel.setQuantity(Integer.parseInt(cursor.getString(2)));
                planEventModel.setQuantity_fraction(Integer.parseInt(cursor.getString(3)));
                planEventModel.setType(Integer.parseInt(cursor.getString(4)));
                planEventModel.setCalendar(Long.parseLong(cursor.getString(5)));

                planEventList.add(planEventModel);
            }
        }

        cursor.close();
        db.close();
        return planEventList;
    }

    public ArrayList<EventModel> listAllEvents(){

        // Same one-minute cut-off and done filter as listEvents, but across all users, without the
        // plan join and latest first; deletePlan relies on the positions in this result.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -1);

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT event." + COLUMN_EVENT_ID_PLAN + " , event." + COLUMN_EVENT_CALENDAR +
                       " FROM " + TABLE_EVENT +
                       " WHERE event." + COLUMN_EVENT_CALENDAR + " >= " + cal.getTimeInMillis() +
                       " AND event." + COLUMN_EVENT_DONE + " = 'FALSE'" +
                       " ORDER BY event." + COLUMN_EVENT_CALENDAR + " DESC";


        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EventModel> eventList = new ArrayList<>();

        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {

                EventModel eventModel = new EventModel();
                eventModel.setId_plan(Integer.parseInt(cursor.getString(0)));
                eventModel.setCalendar(Long.parseLong(cursor.getString(1)));

                eventList.add(eventModel);
            }
        }

        cursor.close();
        db.close();
        return eventList;
    }



    /**
     * Returns the plan's events at or after calendar, earliest first, whether done or not.
     */
    public ArrayList<PlanEventModel> listEventsByPlanID(int planID, long calendar){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT event." + COLUMN_EVENT_ID_PLAN + ", plan." + COLUMN_PLAN_DRUG + " , plan." + COLUMN_PLAN_QNT +
                ", plan." + COLUMN_PLAN_QNT_FRC + ", plan." + COLUMN_PLAN_TYPE + ", event." + COLUMN_EVENT_CALENDAR +
                    ", event." + COLUMN_EVENT_ID_USER + ", event." + COLUMN_EVENT_ID +
                " FROM " + TABLE_EVENT + " JOIN " + TABLE_PLAN + " ON event."+ COLUMN_EVENT_ID_PLAN + " = plan." + COLUMN_PLAN_ID +
                " WHERE event."+ COLUMN_EVENT_CALENDAR + " >= " + calendar +
                " AND event." + COLUMN_EVENT_ID_PLAN + " = " + planID +
                " ORDER BY event." + COLUMN_EVENT_CALENDAR + " ASC";
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<PlanEventModel> planEventList = new ArrayList<>();

        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {

                PlanEventModel planEventModel = new PlanEventModel();
                planEventModel.setId_plan(Integer.parseInt(cursor.getString(0)));
                planEventModel.setDrug(cursor.getString(1));
                planEventModel.setQuantity(Integer.parseInt(cursor.getString(2)));
                planEventModel.setQuantity_fraction(Integer.parseInt(cursor.getString(3)));
                planEventModel.setType(Integer.parseInt(cursor.getString(4)));
                planEventModel.setCalendar(Long.parseLong(cursor.getString(5)));
                // getUser runs its own query per row to turn id_user into a name.
                planEventModel.setUsername(getUser(Integer.parseInt(cursor.getString(6))));
                // Column 7 is the event _id, which setDone and setLater take.
                planEventModel.setId_event(Integer.parseInt(cursor.getString(7)));

                planEventList.add(planEventModel);
            }
        }

        cursor.close();
        db.close();
        return planEventList;
    }

    /**
     * Sorting descending with LIMIT 1 picks the latest event at or after calendar. With no match
     * the loop never runs and a fresh PlanEventModel with default field values is returned.
     */
    public PlanEventModel lastEventByPlanID(int planID, long calendar){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT event." + COLUMN_EVENT_ID_PLAN + ", plan." + COLUMN_PLAN_DRUG + " , plan." + COLUMN_PLAN_QNT +
                ", plan." + COLUMN_PLAN_QNT_FRC + ", plan." + COLUMN_PLAN_TYPE + ", event." + COLUMN_EVENT_CALENDAR +
                ", event." + COLUMN_EVENT_ID_USER + ", event." + COLUMN_EVENT_ID +
                " FROM " + TABLE_EVENT + " JOIN " + TABLE_PLAN + " ON event."+ COLUMN_EVENT_ID_PLAN + " = plan." + COLUMN_PLAN_ID +
                " WHERE event."+ COLUMN_EVENT_CALENDAR + " >= " + calendar +
                " AND event." + COLUMN_EVENT_ID_PLAN + " = " + planID +
                " ORDER BY event." + COLUMN_EVENT_CALENDAR + " DESC LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);

        PlanEventModel planEventModel = new PlanEventModel();

        while (cursor.moveToNext()) {
            planEventModel.setId_plan(Integer.parseInt(cursor.getString(0)));
            planEventModel.setDrug(cursor.getString(1));
            planEventModel.setQuantity(Integer.parseInt(cursor.getString(2)));
            planEventModel.setQuantity_fraction(Integer.parseInt(cursor.getString(3)));
            planEventModel.setType(Integer.parseInt(cursor.getString(4)));
            planEventModel.setCalendar(Long.parseLong(cursor.getString(5)));
            planEventModel.setUsername(getUser(Integer.parseInt(cursor.getString(6))));
            planEventModel.setId_event(Integer.parseInt(cursor.getString(7)));
        }


        cursor.close();
        db.close();
        return planEventModel;
    }

    /**
     * With no matching id the returned PlanModel keeps its default values; indexes 0 to 10 follow
     * the plan column order in onCreate, with start parsed as epoch milliseconds.
     */
    public PlanModel getPlan(int planID){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + TABLE_PLAN + " WHERE " + COLUMN_PLAN_ID +"=" + planID;
        Cursor cursor = db.rawQuery(query, null);

        PlanModel plan = new PlanModel();

        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                plan.setId(Integer.parseInt(cursor.getString(0)));
                plan.setUser_id(Integer.parseInt(cursor.getString(1)));
                plan.setDrug(cursor.getString(2));
                plan.setType(Integer.parseInt(cursor.getString(3)));
                plan.setQuantity(Integer.parseInt(cursor.getString(4)));
                plan.setQuantity_fraction(Integer.parseInt(cursor.getString(5)));
                plan.setStart(Long.parseLong(cursor.getString(6)));
                plan.setDays(Integer.parseInt(cursor.getString(7)));
                plan.setHours(Integer.parseInt(cursor.getString(8)));
                plan.setInterval(Integer.parseInt(cursor.getString(9)));
                plan.setInterval_type(Integer.parseInt(cursor.getString(10)));
            }
        }

        cursor.close();
        db.close();
        return plan;
    }

    /**
     * Precondition: userID must exist, since getString on an empty cursor throws.
     */
    public String getUser(int userID){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT " + COLUMN_USER_NAME + " FROM " + TABLE_USER + " WHERE " + COLUMN_USER_ID +"="+ userID;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        String name = cursor.getString(0);
        cursor.close();

        return name;
    }

    //DELETE ROWS

    public void deleteUser(int userID){

        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes only the user row; plans and events of that user stay as they are.
        db.delete(TABLE_USER, COLUMN_USER_ID + " = ?", new String[] { String.valueOf(userID) });
        db.close();
    }

    /**
     * isToUpdate true keeps the user even when this was their last plan, which updatePlan needs
     * because it adds a plan for the same user right after.
     */
    public void deletePlan(Activity ctx, int planID, int userID, boolean isToUpdate){

        // Cancels alarms for every upcoming event not marked done, not only this plan's. Each
        // PendingIntent is rebuilt with request code i, its position in listAllEvents, and the
        // AlarmReceiver target; Android ignores extras when matching PendingIntents, so a match
        // depends on request code and target.
        ArrayList<EventModel> eventList = listAllEvents();

        for(int i =0; i < eventList.size(); i++){
            Intent intent = new Intent(ctx, AlarmReceiver.class);
            intent.putExtra("planID",eventList.get(i).getId_plan());
            intent.putExtra("calendar",eventList.get(i).getCalendar());
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(ctx, i, intent, 0);
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mAlarmSender);
            mAlarmSender.cancel();
        }

        SQLiteDatabase db = this.getWritableDatabase();
        // Plan and event rows go together; deleting only the plan would leave events that
        // listAllEvents, which has no join, still returns.
        db.delete(TABLE_PLAN, COLUMN_PLAN_ID + " = ?", new String[] { String.valueOf(planID) });
        db.delete(TABLE_EVENT, COLUMN_EVENT_ID_PLAN + " = ?", new String[] { String.valueOf(planID) });
        if(!isToUpdate){
            // countPlanByUser runs after the plan delete, so 0 means this was the user's last
            // plan.
            if(countPlanByUser(userID) == 0){
                deleteUser(userID);
            }
        }

        db.close();

        // Called with true once the rows are gone.
        CreatePending.start(ctx, true);
    }

    /**
     * Replaces rather than edits: the old plan and its events are removed and a new plan row is
     * inserted, so the plan gets a new id and events are regenerated from planModel's start.
     * planID is used only for deletion, and the user row is renamed last.
     */
    public void updatePlan(Activity ctx, int planID, int userID, PlanModel planModel, String userName){

        deletePlan(ctx, planID, userID, true);
        addPlan(ctx, planModel);
        updateUserName(userName, userID);

    }

    ///////////////////////////COUNT

    public int countPlanByUser(int userID){

        SQLiteDatabase db = this.getWritableDatabase();
        // Counts all plans of the user, active or not.
        String query = "SELECT COUNT(*) FROM " + TABLE_PLAN +" WHERE " + COLUMN_PLAN_ID_USER + "=" + userID;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /**
     * A plan counts as active when its computed end lies after the current time.
     */
    public int countPlansActiveByUser(int userID){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT " + COLUMN_PLAN_INTERVAL + ", " + COLUMN_PLAN_INTERVAL_TYPE + ", " + COLUMN_PLAN_START +
                        ", " + COLUMN_PLAN_DAYS + ", " + COLUMN_PLAN_HOURS + " FROM " + TABLE_PLAN +" WHERE " + COLUMN_PLAN_ID_USER + "=" + userID;

        Cursor cursor = db.rawQuery(query, null);
        int countPlans = 0;

        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                int interval = Integer.parseInt(cursor.getString(0));
                int interval_type = Integer.parseInt(cursor.getString(1));
                long calendarStart = Long.parseLong(cursor.getString(2));
                int days = Integer.parseInt(cursor.getString(3));
                int hours = Integer.parseInt(cursor.getString(4));

                Calendar calendarEnd = Calendar.getInstance();
                Calendar calNow = Calendar.getInstance();

                int countTimes = 0;
                // For types 0 to 2 the end is measured from now, not from the plan start, so any
                // positive interval counts the plan.
                if(interval_type == 0){
                    calendarEnd.add(Calendar.DATE,interval);
                }
                else if(interval_type == 1){
                    calendarEnd.add(Calendar.MONTH,interval);
                }
                else if(interval_type == 2){
                    calendarEnd.add(Calendar.YEAR,interval);
                }
                else if(interval_type == 3) {
                    calendarEnd = null;
                    countTimes = interval;
                }

                // For a fixed count the end is start plus hours for the first step and
                // days*24+hours for each later one. Example: interval 3, days 1, hours 8 gives 8 +
                // 32 + 32 = 72 hours after start.
                if(calendarEnd == null){
                    calendarEnd = Calendar.getInstance();
                    java.sql.Date d = new java.sql.Date(calendarStart);
                    calendarEnd.setTime(d);

                    for(int i = 0; i < countTimes; i++){
                        int countHours;
                        if(i == 0){
                            countHours = hours;
                        }
                        else{
                            countHours = (days * 24) + hours;
                        }
                        calendarEnd.add(Calendar.HOUR, countHours);
                    }
                }

                // An unknown interval_type leaves calendarEnd at its creation time, which is not
                // after calNow created just after it, so such a plan is not counted.
                if(calendarEnd.after(calNow)){
                    countPlans++;
                }

            }
        }

        db.close();
        return countPlans;
    }

    /**
     * Same rule as countPlansActiveByUser applied to every plan of every user; a change to one
     * needs the same change in the other.
     */
    public int countPlansActive(){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT " + COLUMN_PLAN_INTERVAL + ", " + COLUMN_PLAN_INTERVAL_TYPE + ", " + COLUMN_PLAN_START +
                                   ", " + COLUMN_PLAN_DAYS + ", " + COLUMN_PLAN_HOURS + " FROM " + TABLE_PLAN;

        Cursor cursor = db.rawQuery(query, null);
        int countPlans = 0;

        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                int interval = Integer.parseInt(cursor.getString(0));
                int interval_type = Integer.parseInt(cursor.getString(1));
                long calendarStart = Long.parseLong(cursor.getString(2));
                int days = Integer.parseInt(cursor.getString(3));
                int hours = Integer.parseInt(cursor.getString(4));

                Calendar calendarEnd = Calendar.getInstance();
                Calendar calNow = Calendar.getInstance();

                int countTimes = 0;
                if(interval_type == 0){
                    calendarEnd.add(Calendar.DATE,interval);
                }
                else if(interval_type == 1){
                    calendarEnd.add(Calendar.MONTH,interval);
                }
                else if(interval_type == 2){
                    calendarEnd.add(Calendar.YEAR,interval);
                }
                else if(interval_type == 3) {
                    calendarEnd = null;
                    countTimes = interval;
                }

                if(calendarEnd == null){
                    calendarEnd = Calendar.getInstance();
                    java.sql.Date d = new java.sql.Date(calendarStart);
                    calendarEnd.setTime(d);

                    for(int i = 0; i < countTimes; i++){
                        int countHours;
                        if(i == 0){
                            countHours = hours;
                        }
                        else{
                            countHours = (days * 24) + hours;
                        }
                        calendarEnd.add(Calendar.HOUR, countHours);
                    }
                }

                if(calendarEnd.after(calNow)){
                    countPlans++;
                }

            }
        }

        db.close();
        return countPlans;
    }

    public int countPlan(){

        SQLiteDatabase db = this.getWritableDatabase();
        // Counts every plan row regardless of whether it is still active; countPlansActive applies
        // the end-date rule instead.
        String query = "SELECT COUNT(*) FROM " + TABLE_PLAN;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        db.close();
        return count;
    }

    public int countUser(){

        SQLiteDatabase db = this.getWritableDatabase();
        // Counts all user rows, with or without plans.
        String query = "SELECT COUNT(*) FROM " + TABLE_USER;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        db.close();
        return count;
    }

    public boolean userExist(String name){

        SQLiteDatabase db = this.getWritableDatabase();
        // True when at least one user has exactly this name under a plain SQL = comparison.
        String query = "SELECT COUNT(*) FROM " + TABLE_USER + " WHERE " + COLUMN_USER_NAME + " = ?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(name) });
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        db.close();
        if(count == 0){
            return false;
        }
        else{
            return true;
        }
    }

    //UPDATE ROWS

    public void updateUserName(String userName, int userID){

        SQLiteDatabase db = this.getWritableDatabase();
        // The name is bound as a parameter and userID is concatenated; unlike addUser, nothing
        // checks whether another user already has this name.
        String query = "UPDATE " + TABLE_USER + " SET " + COLUMN_USER_NAME + " = ? WHERE " + COLUMN_USER_ID + "=" +userID;
        db.execSQL(query, new Object[] { String.valueOf(userName) });
        db.close();

    }

    public void setDone(Activity ctx, int eventID){

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_EVENT + " SET " + COLUMN_EVENT_DONE + " = 1, " + COLUMN_EVENT_TODO + " = 0" + " WHERE " + COLUMN_EVENT_ID + "=" +eventID;
        db.execSQL(query);
        db.close();

    }

    public void setLater(Context ctx, int eventID, long calendar){

        SQLiteDatabase db = this.getWritableDatabase();
        Calendar calendarStart = Calendar.getInstance();
        java.sql.Date d=new java.sql.Date(calendar);
        calendarStart.setTime(d);
        // The new time is the calendar argument plus 15 minutes, not the stored time plus 15; for
        // a calendar of 10:00 the event moves to 10:15. No alarm is changed here.
        calendarStart.add(Calendar.MINUTE,15);

        String query = "UPDATE " + TABLE_EVENT + " SET " + COLUMN_EVENT_CALENDAR + "=" + calendarStart.getTimeInMillis() + " WHERE " + COLUMN_EVENT_ID + "=" +eventID;
        db.execSQL(query);
        db.close();

    }

    public int getCountAssunzioni(int planID){

        SQLiteDatabase db = this.getWritableDatabase();
        // Counts events of the plan whose done column is 1, the value setDone writes; events still
        // at their default are not counted.
        String query = "SELECT COUNT(*) FROM " + TABLE_EVENT + " WHERE " + COLUMN_EVENT_ID_PLAN + "=" + planID + " AND " + COLUMN_EVENT_DONE + " = 1";
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    public static void setmInstance(DBHandler mInstance) {
        // Replaces the shared handler; passing null makes the next getInstance build a fresh one.
        DBHandler.mInstance = mInstance;
    }
}
