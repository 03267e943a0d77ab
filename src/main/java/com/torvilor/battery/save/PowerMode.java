/*
 * PowerMode holds one battery-saving mode: an id, a numeric type from 0 to 4, a display name and
 * summary, a list of ActionItem objects, two flags and a creation time. A mode is built from a
 * database cursor row or from JSON, and written back as ContentValues or JSON. In both forms the
 * actions are stored as a JSON array, written by toActionsJson and read by parseActions. When read
 * from a cursor, the name and summary come from string resources chosen by type, and a type 4 row
 * also stores its id in the shared static AppSettings.advancedModeId.
 */
package com.torvilor.battery.save;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.common.app.AppContextHolder;
import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;
import com.torvilor.battery.save.action.ActionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerMode {
	private int id;
	private int type;
	private long createTime;
	private String name;
	private String summary;
	/**
	 * Raw list of ActionItem; it stays null until setActions or addAction is called, so getActions
	 * can return null.
	 */
	private List actions;
	private boolean deleteable;
	private boolean editable;
	
	
	/**
	 * Columns are read by position: 0 is the id, 3 the type, 4 the actions JSON, 5 and 6 the
	 * flags, and 7 the create time. The flags are true only when the stored value is 1. Columns 1
	 * and 2 are ignored, and a type with no case in getTypeTitleAndSummary leaves the name and
	 * summary null.
	 */
	public static PowerMode fromCursor(Cursor cursor){
		PowerMode mode = new PowerMode();
		String[] titleAndSummary = mode.getTypeTitleAndSummary(cursor.getInt(3));
		mode.setId(cursor.getInt(0));
		mode.setName(titleAndSummary[0]);
		mode.setSummary(titleAndSummary[1]);
		mode.setType(cursor.getInt(3));
		String actions = cursor.getString(4);
		// An empty or null actions column leaves actions null rather than an empty list.
		if(!TextUtils.isEmpty(actions)){
			mode.setActions(parseActions(actions));
		}
		mode.setDeleteable(cursor.getInt(5) == 1);
		mode.setEditable(cursor.getInt(6) == 1);
		mode.setCreateTime(cursor.getLong(7));
		// remember the id of the advanced (user-defined) mode
		if(mode.getType() == 4){
			AppSettings.advancedModeId = mode.getId();
		}
		return mode;
	}
	
	/**
	 * Missing keys take the opt defaults: 0, an empty string or false. A malformed string is
	 * logged and a mode with default fields is returned instead of throwing.
	 */
	public static PowerMode fromJson(String json){
		PowerMode mode = new PowerMode();
		try {
			JSONObject jsonObject = new JSONObject(json);
			mode.setId(jsonObject.optInt("id"));
			mode.setName(jsonObject.optString("name"));
			mode.setSummary(jsonObject.optString("summary"));
			mode.setType(jsonObject.optInt("type"));
			JSONArray actions = jsonObject.optJSONArray("actions");
			if(actions != null){
				mode.setActions(parseActions(actions.toString()));
			}
			mode.setDeleteable(jsonObject.optBoolean("deleteable"));
			mode.setEditable(jsonObject.optBoolean("editable"));
			mode.setCreateTime(jsonObject.optLong("create_time"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mode;
	}
	
    /**
     * Always returns a list, never null. An empty string, or one the JSONArray constructor
     * rejects, gives an empty list.
     */
    private static final List parseActions(String actions){
		List parsedActions = new ArrayList();
		if(!TextUtils.isEmpty(actions)){
			try {
				JSONArray actionArr = new JSONArray(actions);
                for (int i = 0; i < actionArr.length(); i++) {
                    JSONObject actionJson = actionArr.optJSONObject(i);
                    ActionItem item = ActionItem.fromJson(actionJson.toString());
                    parsedActions.add(item);
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return parsedActions;
	}
	
	/**
	 * A null list yields an empty array, so toJson and toContentValues always write an actions
	 * value, "[]" when there are none.
	 */
	private final JSONArray toActionsJson(){
		JSONArray jActions = new JSONArray();
		if(actions == null) return jActions;
		for(Iterator iterator = actions.iterator(); iterator.hasNext();){
			ActionItem item = (ActionItem)iterator.next();
			jActions.put(item.toJson());
		}
		return jActions;
	}
	
	/**
	 * Unlike toJson, the id is not included here, and the booleans are stored as Boolean values
	 * rather than 1 and 0.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("name", getName());
		cv.put("summary", getSummary());
		cv.put("type", getType());
		JSONArray actions = toActionsJson();
		if(actions != null){
			cv.put("actions", actions.toString());
		}
		cv.put("deleteable", isDeleteable());
		cv.put("editable", isEditable());
		cv.put("create_time", getCreateTime());
		return cv;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * Creates the list on first use and replaces an action already present by equals (actions are
	 * equal by type), so each type is held once.
	 */
	public void addAction(ActionItem action){
		if(actions == null){
			actions = new ArrayList();
		}
		int index = actions.indexOf(action);
		if(index < 0){
			actions.add(action);
		}else{
			actions.set(index, action);
		}
	}
	
	public void setActions(List actions) {
		this.actions = actions;
	}

	public void setDeleteable(boolean deleteable) {
		this.deleteable = deleteable;
	}
	
	/**
	 * Maps types 4, 3, 2, 1 and 0 to a title and summary resource pair, for example type 2 gives
	 * the intelligent pair. Any other type returns an array of two nulls, and the lookup needs
	 * AppContextHolder to supply a context.
	 */
	public String[] getTypeTitleAndSummary(int type){
		String[] titleAndSummary = new String[2];
		switch (type) {
		case 4:
			titleAndSummary[0] = AppContextHolder.getContext().getString(R.string.advanced_title);
			titleAndSummary[1] = AppContextHolder.getContext().getString(R.string.advanced_summary);
			break;
		case 3:
			titleAndSummary[0] = AppContextHolder.getContext().getString(R.string.super_title);
			titleAndSummary[1] = AppContextHolder.getContext().getString(R.string.super_summary);
			break;
		case 2:
			titleAndSummary[0] = AppContextHolder.getContext().getString(R.string.intelligent_title);
			titleAndSummary[1] = AppContextHolder.getContext().getString(R.string.intelligent_summary);
			break;
		case 1:
			titleAndSummary[0] = AppContextHolder.getContext().getString(R.string.general_title);
			titleAndSummary[1] = AppContextHolder.getContext().getString(R.string.general_summary);
			break;
		case 0:
			titleAndSummary[0] = AppContextHolder.getContext().getString(R.string.normal_title);
			titleAndSummary[1] = AppContextHolder.getContext().getString(R.string.normal_summary);
			break;

		default:
			break;
		}
		
		return titleAndSummary;
	}
	
	/**
	 * Writes every field, including the id, under the same keys fromJson reads. A JSONException is
	 * logged, and the partly filled object is still returned.
	 */
	public JSONObject toJson(){
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("id", getId());
			jObject.put("name", getName());
			jObject.put("summary", getSummary());
			jObject.put("type", getType());
			jObject.put("actions", toActionsJson());
			jObject.put("deleteable", isDeleteable());
			jObject.put("editable", isEditable());
			jObject.put("create_time", getCreateTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public int getId() {
		return id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * A linear scan that returns the first action whose type matches. It returns null when no
	 * action matches or when the list is null.
	 */
	public ActionItem findActionByType(int type){
		if(actions != null){
			for(int i = 0, len = actions.size(); i < len; i++){
				ActionItem item = (ActionItem)actions.get(i);
				if(item.getType() == type){
					return item;
				}
			}
		}
		return null;
	}
	
	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public List getActions() {
		return actions;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getType() {
		return type;
	}

	public boolean isDeleteable() {
		return deleteable;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * Empties the list in place but keeps it non-null, so getActions then returns an empty list. A
	 * list passed to setActions is emptied too, since its reference is stored as is.
	 */
	public void clearActions(){
		if(actions != null){
			actions.clear();
		}
	}
	
	
}
