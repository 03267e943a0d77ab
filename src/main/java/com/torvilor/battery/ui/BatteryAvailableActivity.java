/*
 * Shows an estimated usage time for each of fifteen activities, computed from the latest battery
 * info. While resumed, the activity is registered with BatteryMonitor. Each battery change passes
 * info.infoType to BatteryStats.estimateHours, scales a table of per-activity figures by that
 * estimate and rebuilds the list adapter. Closing, including through the left title button, plays
 * a scale-down animation.
 */
package com.torvilor.battery.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torvilor.battery.R;
import com.torvilor.battery.model.BatteryInfo;
import com.torvilor.battery.core.BatteryChangeListener;
import com.torvilor.battery.core.BatteryMonitor;
import com.torvilor.battery.stats.BatteryStats;
import com.torvilor.battery.ui.view.TitleButtonListener;
import com.torvilor.battery.ui.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatteryAvailableActivity extends BaseActivity 
		implements BatteryChangeListener, TitleButtonListener {

	private ListView availableList;
	

	
	/**
	 * Builds one map per activity, with icon, title and result keys, for SimpleAdapter. The icon,
	 * label and figure arrays are parallel and must keep the same length and order.
	 */
	private List buildBatteryItems(float remaining) {
		int[] iconResids = {
				R.drawable.call_2g,                
				R.drawable.call_3g,                
				R.drawable.internet_3g,            
				R.drawable.wifi_internet,          
				R.drawable.play_movie,             
				R.drawable.play_music,             
				R.drawable.bluetooth,              
				R.drawable.gps,                    
				R.drawable.game_3d,                
				R.drawable.game_2d,                
				R.drawable.reading,                
				R.drawable.internet_movie,         
				R.drawable.take_photos,            
				R.drawable.voice,                  
				R.drawable.record_video
		};
		
		int[] labelResids = {
				R.string.call_2g,
				R.string.call_3g,               
				R.string.internet_3g,
				R.string.wifi,         
				R.string.movies,            
				R.string.music,            
				R.string.bluetooth,              
				R.string.gps,                    
				R.string.game_3d,                
				R.string.game_2d,                
				R.string.reading,                
				R.string.online_video,        
				R.string.take_photos,            
				R.string.voice_memos,                  
				R.string.record_video
		};
		float[] capacities = {
				// 2G call
				507.0f,
				// 3G call
				443.7f,
				// 3G internet
				344.6f,
				// WiFi internet
				474.8f,
				// movies
				464.8f,
				// music
				916.9f,
				// bluetooth
				739.4f,
				// GPS
				197.9f,
				// 3D game
				242.4f,
				// 2D game
				296.2f,
				// reading
				739.4f,
				// online video
				359.2f,
				// take photos
				270.1f,
				// voice memos
				633.9f,
				// record video
				252.1f
		};
		String[] results = new String[labelResids.length];
		// Each figure equals the number of minutes when the estimate is 1500 and scales linearly
		// with it. With an estimate of 750, the 2G call figure 507 becomes 253.5 minutes, shown as
		// 4h 13m.
		float rate = 1500.0f;
		for (int i = 0; i < results.length; i++) {
			float rawMins = capacities[i] * (remaining / rate);
			results[i] = formatDuration(rawMins);
		}
		List result = new ArrayList(iconResids.length);
		for (int i = 0; i < iconResids.length; i++) {
			Map map = new HashMap(3);
			map.put("icon", iconResids[i]);
			map.put("title", this.getString(labelResids[i]));
			map.put("result", results[i]);
			result.add(map);
		}
		return result;
	}

	/**
	 * Truncates to whole hours and minutes. Minutes are dropped when they are zero unless there
	 * are no hours, so 0 gives 0m, 45.9 gives 45m and 120 gives 2h with a trailing space.
	 */
	private String formatDuration(float mins) {
		int hours = (int)(mins / 60);
		int minutes = (int)(mins % 60);
		StringBuilder buffer = new StringBuilder();
		if (hours > 0) {	
			buffer.append(hours).append("h ");
		}
		if (minutes > 0 || hours <= 0) {
			buffer.append(minutes).append("m");
		}
		return buffer.toString();
	}
	private void showBatteryInfo(int capacity, boolean charging) {
		float capf = BatteryStats.estimateHours(capacity, charging);
		// A new adapter is created on every battery change, mapping the three keys onto the icon,
		// title and result views of each row.
		SimpleAdapter adapter = new SimpleAdapter(
				this,
				buildBatteryItems(capf),
				R.layout.battery_info_item,
				new String[]{"icon", "title", "result"},
				new int[]{R.id.icon, R.id.title, R.id.result});
		this.availableList.setAdapter(adapter);
	}
	
	@Override
	public void onBatteryChanged(BatteryInfo info) {
		// infoType is passed as the capacity argument, and charging is passed as false.
		this.showBatteryInfo(info.infoType, false);
	}

	@Override
	protected void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		this.setContentView(R.layout.activity_available);
		this.availableList = (ListView)super.findViewById(R.id.available_list);
		TitleView title = (TitleView)this.findViewById(R.id.title_view);
		title.setTitle(R.string.battery_available_title);
		title.setLeftIcon(R.drawable.title_back_normal);
		title.setTitleButtonClickListener(this);
		
	}

	/**
	 * Removing the listener here pairs with addListener in onResume, so updates reach this list
	 * only while the activity is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		BatteryMonitor.getInstance().removeListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		BatteryMonitor.getInstance().addListener(this);
	}

	@Override
	public boolean isTitleEnabled() {
		return true;
	}

	@Override
	public void onLeftButtonClick(View view) {
		this.finish();
	}

	@Override
	public void onRightButtonClick(View view) {
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(
				R.anim.activity_scale_down_enter, R.anim.activity_scale_down_exit);
	}
	
	
}
