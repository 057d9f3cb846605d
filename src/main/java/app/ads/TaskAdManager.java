/*
 * Keeps a persisted list of task ads, one per package name, and pays coins once for each tracked
 * app that becomes installed. loadTaskAds refills the list from PreferenceStore. addTaskAd and
 * takeTaskAd change it and write it back. rewardInstalledTasks scans it against
 * AppConfig.installedPackages, marks matches as installed, and reports the total to the task
 * listener.
 */
package app.ads;

import android.text.TextUtils;

import com.norladex.star.data.TaskAdData;
import com.norladex.star.plugin.AdType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TaskAdManager
{
	/**
	 * CopyOnWriteArrayList iterators work on a snapshot. rewardInstalledTasks can therefore call
	 * addTaskAd, which removes and re-adds entries, in the middle of its for-each loop without a
	 * ConcurrentModificationException.
	 */
	private static CopyOnWriteArrayList<TaskAdData> taskAdDatas = new CopyOnWriteArrayList<TaskAdData>();

	public static void loadTaskAds()
	{
		try
		{
			// The list is cleared first, so loading replaces the contents rather than merging. A
			// missing stored value leaves the list empty.
			taskAdDatas.clear();
			List<TaskAdData> array = (List<TaskAdData>) PreferenceStore.getInstance().getObject("taskAdDatas");
			if (array == null)
				return;
			taskAdDatas.addAll(array);
		}
		catch (Exception e)
		{
			AdLog.error("init task data error", e);
		}

	}

	public static void addTaskAd(TaskAdData tdata)
	{
		if (tdata != null)
		{
			AdLog.debug("taskAdData pkgname =" + tdata.adData.pkgname);
		}
		// An older entry with the same pkgname is removed before the new one is appended, keeping
		// one entry per package. The whole list is then saved.
		for (int i = 0; i < taskAdDatas.size(); i++)
		{
			TaskAdData taskAdData = taskAdDatas.get(i);
			if (tdata.adData.pkgname.equals(taskAdData.adData.pkgname))
			{
				taskAdDatas.remove(taskAdData);
				break;
			}
		}

		taskAdDatas.add(tdata);
		PreferenceStore.getInstance().putObject("taskAdDatas", taskAdDatas);
		for (int i = 0; i < taskAdDatas.size(); i++)
		{
			AdLog.debug("collection: taskAdData pkgname =" + taskAdDatas.get(i).adData.pkgname);
		}
	}
	
	public static TaskAdData takeTaskAd(String pkgname)
	{
		AdLog.debug("get Task Ad taskAdDatas: pkgname=" + pkgname);
		if (TextUtils.isEmpty(pkgname))
			return null;
		// The first entry with a matching pkgname is removed and the list is saved, so a task can
		// be taken only once.
		for (int i = 0; i < taskAdDatas.size(); i++)
		{
			TaskAdData tdata = taskAdDatas.get(i);
			if (tdata.adData != null && !TextUtils.isEmpty(tdata.adData.pkgname) && pkgname.equals(tdata.adData.pkgname))
			{
				taskAdDatas.remove(tdata);
				PreferenceStore.getInstance().putObject("taskAdDatas", taskAdDatas);
				AdLog.debug("return taskAdDatas: pkgname=" + tdata.adData.pkgname);
				return tdata;
			}
		}
		return null;
	}

	public static void rewardInstalledTasks()
	{
		// With no listener, nothing is scanned and no hasInstall flag changes, so rewards wait
		// until a listener is set.
		if (AdManager2.taskListener == null)
		{
			AdLog.debug("Please call SDKAgent.setTaskActivedListener(TaskActiveListener taskActivedListener) before SDKAgent.onCreate() method！");
			return;
		}
		if (taskAdDatas == null || taskAdDatas.size() == 0)
		{
			AdLog.debug("taskAdDatas data is null!");
			return;
		}
		int totalCoins = 0;
		for (TaskAdData tdata : taskAdDatas)
		{
			if (tdata != null && tdata.adData != null)
			{
				// An entry counts only if its package is installed, hasTaskTime() is true and it
				// has not already been marked installed.
				if (AppConfig.installedPackages.contains(tdata.adData.pkgname))
				{
					if(!tdata.hasTaskTime()){
						continue;
					}
					if (tdata.hasInstall)
					{
						continue;
					}
					if (AdType.TYPE_OFFER.equals(tdata.type))
					{
						// Only offer tasks pay coins, scaled by AppConfig.rewardRatio. For
						// example, 10 coins with rewardRatio 3 add 30.
						totalCoins += tdata.adData.coins * AppConfig.rewardRatio;
					}
					EventTracker.getInstance().track(tdata.adData.page, tdata.type, "install", tdata.adData);
					// The flag is set and saved through addTaskAd, which moves the entry to the
					// end of the list. Later scans skip it, so each task pays once. The snapshot
					// iterator is not affected by the move.
					tdata.hasInstall = true;

					addTaskAd(tdata);
				}
			}
		}
		AdLog.debug("taskAdDatas Constant.exchange=" + AppConfig.rewardRatio);
		AdLog.debug("taskAdDatas totalCoins=" + totalCoins);
		// Nothing is reported when no offer task paid, or when all paid offers were worth 0 coins.
		if (totalCoins > 0 && AdManager2.taskListener != null)
		{
			AdManager2.taskListener.onReward(AppInitializer.appContext, totalCoins);
		}
		
	}

	public static boolean hasInstalled(String pkgname)
	{
		if(TextUtils.isEmpty(pkgname)){
			return false;
		}
		try{
			for (TaskAdData tdata : taskAdDatas)
			{
				if(tdata!= null && tdata.adData != null)
				{
					if(pkgname.equals(tdata.adData.pkgname) && tdata.hasInstall){
						return true;
					}
				}
			}
			// Any pkgname in AppConfig.installedPackages counts as installed, even without a task entry.
			if(AppConfig.installedPackages.contains(pkgname)){
				return true;
			}
		}catch(Exception e){
			AdLog.logException(e);
		}
		return false;
	}

	public static void checkRewards() {
		rewardInstalledTasks();
	}
}
