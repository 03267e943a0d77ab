package com.torvilor.battery.loader;

import com.torvilor.battery.ui.AppItem;

import java.util.LinkedList;

/**
 * Resolves rank rows' labels and icons one at a time on a worker thread. A uid already queued or
 * being resolved is not queued again. The thread ends when the queue is empty.
 */
public class SipperLabelLoader {
	private final LinkedList<AppItem> pending = new LinkedList<AppItem>();
	private AppItem current;
	private Thread worker;

	private final Runnable drain = new Runnable() {
		@Override
		public void run() {
			while (true) {
				AppItem item;
				synchronized (SipperLabelLoader.this) {
					item = pending.poll();
					current = item;
					if (item == null) {
						worker = null;
						return;
					}
				}
				try {
					item.resolveInfo();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	};

	public synchronized void resolveLabel(AppItem item) {
		int uid = item.batterySipper.uid;
		if (current != null && current.batterySipper.uid == uid) {
			return;
		}
		for (AppItem queued : pending) {
			if (queued.batterySipper.uid == uid) {
				return;
			}
		}
		pending.add(item);
		if (worker == null) {
			worker = new Thread(drain, "SipperLabelLoader");
			worker.start();
		}
	}

	/**
	 * Drops the queued rows; a row being resolved finishes.
	 */
	public synchronized void clear() {
		pending.clear();
	}
}
