/*
 * Adds, removes and detects the home-screen shortcut that opens ShortCutActivity, using the legacy
 * launcher install and uninstall broadcasts. Detection finds the launcher's settings provider by
 * its permission and looks for a favorites row with the shortcut's title; addShortcut uses that
 * check to avoid a second copy and records the name in AppSettings, which ShortcutAddActivity
 * later reads to remove a renamed shortcut.
 */
package com.torvilor.battery.ui.settings;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import com.torvilor.battery.AppSettings;
import com.torvilor.battery.R;

import java.util.List;

public class ShortcutHelper {
	
	public static void addShortcut(Context context, String name) {
		if (!hasShortcut(context, name)) {
			Intent resultIntent = createShortcutIntent(context, name);
			context.sendBroadcast(resultIntent);
			AppSettings.saveShortcutName(name);
		}
	}

	public static void removeShortcut(Context context, String name) {
		Intent intent = new Intent();
		//设置要删除的Shortcut的名称
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// The target mirrors the one built by createShortcutIntent, an ACTION_MAIN intent for
		// ShortCutActivity, together with the same name.
		ComponentName comp = new ComponentName(context.getPackageName(), ShortCutActivity.class.getName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
		intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		context.getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * Builds one intent used two ways: returned as an activity result by ShortcutAddActivity and
	 * broadcast directly by addShortcut.
	 */
	public static Intent createShortcutIntent(Context context, String name) {
		//目标Intent，即点击快捷方式要启动的程序
		Intent target = new Intent(context.getApplicationContext(), ShortCutActivity.class);
		target.setAction(Intent.ACTION_MAIN);
		Intent resultIntent = new Intent();
		//设置目标Intent
		resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		//设置快捷方式的图标
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
				context, R.drawable.shortcut_proc_clean);
		resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		//目标Intent是为action 为com.android.launcher.action.INSTALL_SHORTCUT的Intent
		resultIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		//设置不允许重复创建
		resultIntent.putExtra("duplicate", false);

		return resultIntent;
	}
	
	public static boolean hasShortcut(Context context, String name) {
		boolean found = false;
        String AUTHORITY = null;
        String[] PERMISSIONS = {"com.android.launcher.permission.WRITE_SETTINGS", 
        		"com.android.launcher.permission.READ_SETTINGS"};
        // Search for a launcher that might be providing these permissions
        for (int i = 0; i < PERMISSIONS.length; i++) {
            AUTHORITY = findLauncherAuthority(context, PERMISSIONS[i]);
            if (null != AUTHORITY) {
                break;
            }
        }

        // With no matching provider the check cannot be made and the result stays false.
        if (null != AUTHORITY) {
            Uri uri = Uri.parse(String.format("content://%s/favorites?notify=true", AUTHORITY));
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                // Matches rows whose title equals the trimmed name; any row counts as found. Any
                // exception thrown by the query also leaves the result false.
                cursor = resolver.query(uri, new String[] {"title", "iconResource" }, "title=?",
                        new String[] {name.trim() }, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        found = true;
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return found;
	}
	
	/**
	 * Scans every installed package's providers and returns the authority of the first one whose
	 * read or write permission equals the given one, or null if none does; the order is that of
	 * the package list.
	 */
	private static String findLauncherAuthority(Context cxt, String permission) {
		if (null == permission) return null;
		PackageManager packageManager = cxt.getPackageManager();
		List<PackageInfo> installedPackages = packageManager
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (null != installedPackages) {
			for (PackageInfo p : installedPackages) {
				ProviderInfo[] providers = p.providers;
				if (null != providers) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission))
							return provider.authority;
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}
		return null;
	}

}
