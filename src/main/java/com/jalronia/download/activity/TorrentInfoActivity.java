/*
 * Lists the files inside a torrent, lets the user pick which ones to download, and queues the
 * picked ones as download tasks, blocking the download behind a reward video while the ad limit
 * requires one. initViews wires the views, reads the torrent path and magnet from the intent, and
 * calls loadTorrent. loadTorrent parses the torrent on a worker thread, checks the database for
 * tasks that already exist for each file, and posts the finished rows to the shared items list on
 * the UI thread. Selection changes pass through items, the adapter and refreshUi. The fields
 * rewardAd and rewarded connect the ad callbacks to the download button.
 */
package com.jalronia.download.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e4a.runtime.android.E4Aapplication;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.jalronia.download.base.BaseActivity;

import ads.reward.sdk.RewardVideoAd;
import ads.reward.sdk.RewardVideoListener;
import app.download.core.adapter.TorrentFileAdapter;
import app.download.core.config.StorageConfig;
import app.download.core.helper.FileIconHelper;
import app.download.core.helper.TorrentHelper;
import app.download.core.manager.DownloadManager;
import app.download.core.model.DownloadTask;
import app.download.core.model.DownloadTask_Table;
import app.download.core.model.TorrentFileItem;
import app.download.core.util.AdLimitUtils;
import app.download.core.util.FileNameUtils;
import app.download.core.util.HashUtils;
import app.torrent.parser.TorrentParser;
import app.torrent.parser.model.TorrentFile;
import app.torrent.parser.util.SizeFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TorrentInfoActivity extends BaseActivity {
   public TorrentFileAdapter adapter;
   public Button downloadButton;
   /**
    * Used as the url key both when looking up existing tasks and when inserting new rows, so it
    * must be set before loadTorrent runs.
    */
   public String magnet;
   public RewardVideoAd.RewardAd rewardAd;
   public RecyclerView recyclerView;
   /**
    * Set when an ad is closed with a reward, and used up by one download click.
    */
   public boolean rewarded = false;
   public TextView selectAllText;
   public TextView selectedCountText;
   public String tag = "TorrentInfoActivity";
   public String torrentPath;
   /**
    * The adapter shares this list. Rows are appended only on the UI thread, and the adapter is
    * notified after each change.
    */
   public List<TorrentFileItem> items = new ArrayList<>();

   /**
    * Shows the already loaded reward ad, or loads one if none is ready.
    */
   public final void continueAfterAdShown() {
      RewardVideoAd.RewardAd ad = this.rewardAd;
      if (ad != null) {
         // The field is cleared before the ad is shown, so a loaded ad is shown at most once. A
         // later call finds null and loads a fresh ad.
         this.rewardAd = null;
         ad.show(this);
      } else {
         this.showRewardVideo(false);
      }
   }

   @Override
   public void onCreate(@Nullable Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(2131492919);
      this.initViews();
      // Preloads an ad without showing it. onAdLoaded only stores the ad in rewardAd, ready for a
      // later click.
      if (!E4Aapplication.isVip() && AdLimitUtils.isAdRequired()) {
         this.showRewardVideo(false);
      }

   }

   public final void initViews() {
      this.downloadButton = (Button)this.findViewById(2131296474);
      d.c.a.a.e_2.a(this.downloadButton);
      this.downloadButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // countSelected leaves out rows that already have a task, so checking only such rows
            // still gives this message.
            if (TorrentInfoActivity.this.countSelected() == 0) {
               TorrentInfoActivity.this.showToast("请选择要下载的项目");
            } else {
               // Without a watched reward video the download is blocked until the user watches one or buys VIP
               if (AdLimitUtils.isAdRequired()) {
                  if (!TorrentInfoActivity.this.rewarded) {
                     TorrentInfoActivity.this.showBuyDialog();
                     return;
                  }

                  // One watched ad pays for one click, because the flag is cleared before the
                  // tasks are queued.
                  TorrentInfoActivity.this.rewarded = false;
               }

               try {
                  (new Thread(new Runnable() {
                     @Override
                     public void run() {
                        // Runs off the UI thread because each checked row costs a database insert.
                        List<DownloadTask> list = new ArrayList<>();

                        for(int i = 0; i < TorrentInfoActivity.this.items.size(); ++i) {
                           TorrentFileItem item = (TorrentFileItem)TorrentInfoActivity.this.items.get(i);
                           // Rows that already have a task are skipped even when checked, which
                           // matches countSelected.
                           if (!item.isTaskExists() && item.isChecked()) {
                              int index = item.getIndex();
                              String name = item.getName();
                              if (StorageConfig.encodeFileName) {
                                 // Flag 0 is Base64.DEFAULT. loadTorrent encodes names the same
                                 // way when it looks for an existing task, so a file queued here
                                 // shows up as existing the next time the torrent is opened.
                                 name = Base64.encodeToString(name.getBytes(), 0);
                              }

                              StringBuilder builder = new StringBuilder();
                              builder.append(StorageConfig.getDownloadDir());
                              builder.append(HashUtils.hash(TorrentInfoActivity.this.torrentPath));
                              builder.append("/");
                              // Every file of one torrent goes into the same folder, named after
                              // the hash of the torrent path: the download directory, then the
                              // hash, then "/".
                              String savePath = builder.toString();
                              // The database row and the in-memory task get the same url, name,
                              // paths, status and file index. The task's id is the value returned
                              // by executeInsert.
                              long id = SQLite.insert(DownloadTask.class).columns(DownloadTask_Table.id, DownloadTask_Table.url, DownloadTask_Table.fileName, DownloadTask_Table.torrentPath, DownloadTask_Table.savePath, DownloadTask_Table.status, DownloadTask_Table.fileIndex, DownloadTask_Table.progress, DownloadTask_Table.taskType).values(0L, TorrentInfoActivity.this.magnet, name, TorrentInfoActivity.this.torrentPath, savePath, 666, index, 0, 1).executeInsert();
                              DownloadTask task = new DownloadTask();
                              task.setId(id);
                              task.setCurrentSize(0L);
                              task.setUrl(TorrentInfoActivity.this.magnet);
                              task.setFileName(name);
                              task.setSavePath(savePath);
                              task.setTorrentPath(TorrentInfoActivity.this.torrentPath);
                              task.setStatus(666);
                              task.setFileIndex(index);
                              list.add(task);
                              DownloadManager.getInstance().addTask(task);
                           }
                        }

                        // The whole batch is handed over once, after the loop ends.
                        MainActivity.getActivity().addDownloadTasks(list);
                     }
                  })).start();
                  // These steps run as soon as the thread starts and do not wait for the inserts
                  // to finish.
                  AdLimitUtils.recordDownload();
                  TorrentInfoActivity.this.showToast("已添加到下载列表");
                  MainActivity.getInstance().launch(TorrentInfoActivity.this, 0, true);
               } catch (Exception e) {
                  e.printStackTrace();
                  return;
               }
            }

         }
      });
      this.selectedCountText = (TextView)this.findViewById(R.id.title);
      this.selectAllText = (TextView)this.findViewById(2131296351);
      this.selectAllText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            TorrentInfoActivity activity = TorrentInfoActivity.this;
            boolean select;
            // When every unblocked row is already checked, this clears them; otherwise it checks
            // them.
            if (!activity.isAllSelected()) {
               select = true;
            } else {
               select = false;
            }

            activity.selectAll(select);
         }
      });
      ((ImageView)this.findViewById(2131296362)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            TorrentInfoActivity.this.finish();
         }
      });
      this.recyclerView = (RecyclerView)this.findViewById(2131296750);
      LinearLayoutManager manager = new LinearLayoutManager(this);
      this.recyclerView.setLayoutManager(manager);
      this.adapter = new TorrentFileAdapter(this, this.items, new TorrentFileAdapter.OnItemListener() {
         @Override
         public void onItemClick(int position) {
            // Blocked rows and rows with an existing task never change on click. Any other row
            // flips its checked state, and the whole list is redrawn.
            if (((TorrentFileItem)TorrentInfoActivity.this.items.get(position)).isBlocked()) {
               TorrentInfoActivity.this.showToast("违规资源，禁止解析");
            } else if (((TorrentFileItem)TorrentInfoActivity.this.items.get(position)).isTaskExists()) {
               TorrentInfoActivity.this.showToast("下载任务已存在");
            } else {
               ((TorrentFileItem)TorrentInfoActivity.this.items.get(position)).setChecked(true ^ ((TorrentFileItem)TorrentInfoActivity.this.items.get(position)).isChecked());
               TorrentInfoActivity.this.adapter.notifyDataSetChanged();
               TorrentInfoActivity.this.refreshUi();
            }
         }

         // Sets the state reported by the checkbox directly. It neither notifies the adapter nor
         // checks for a blocked row or an existing task.
         @Override
         public void onCheckedChanged(CompoundButton button, boolean checked, int position) {
            ((TorrentFileItem)TorrentInfoActivity.this.items.get(position)).setChecked(checked);
            TorrentInfoActivity.this.refreshUi();
         }
      });
      this.recyclerView.setAdapter(this.adapter);
      Intent intent = this.getIntent();
      this.torrentPath = intent.getStringExtra("torrentPath");
      this.magnet = intent.getStringExtra("magnet");
      // Without a magnet extra, build one from the torrent's hash
      if (TextUtils.isEmpty(this.magnet)) {
         String infoHash = E4Aapplication.getInstance().getTorrentEngine().getInfoHash(this.torrentPath);
         // For example, an info hash "h" gives "magnet:?xt=urn:h". If the info hash is empty, the
         // hash of the torrent path is used instead, so the key stays the same for the same path.
         this.magnet = "magnet:?xt=urn:" + infoHash;
         if (TextUtils.isEmpty(infoHash)) {
            this.magnet = "magnet:?xt=urn:" + HashUtils.hash(this.torrentPath);
         }
      }

      if (TextUtils.isEmpty(this.magnet)) {
         this.showToast("magnet illegal.");
      }

      this.loadTorrent(this.torrentPath);
   }

   /**
    * prepare and load run on the calling thread, in this order, before the worker thread starts
    * parsing.
    */
   public final void loadTorrent(final String path) {
      TorrentHelper.prepare(path);
      TorrentParser.load(path);
      (new Thread(new Runnable() {
         @Override
         public void run() {
            final List<TorrentFileItem> loaded = new ArrayList<>();
            Iterator iterator = TorrentParser.parse(path).files.iterator();

            while(iterator.hasNext()) {
               TorrentFile file = (TorrentFile)iterator.next();
               TorrentFileItem item = new TorrentFileItem();
               String name = file.name;
               long size = file.size;
               int index = file.index;
               String filePath = file.path;
               item.setIcon(FileIconHelper.getIcon(name));
               item.setName(name);
               item.setSize(size);
               boolean checked = false;
               long count;
               if (StorageConfig.encodeFileName) {
                  // An existing task is matched by magnet, file index and stored name, so the name
                  // must be encoded exactly as the insert encodes it.
                  count = (long)SQLite.select().from(DownloadTask.class).where(DownloadTask_Table.url.is(TorrentInfoActivity.this.magnet), DownloadTask_Table.fileIndex.is(index), DownloadTask_Table.fileName.is(Base64.encodeToString(name.getBytes(), 0))).queryList().size();
               } else {
                  count = (long)SQLite.select().from(DownloadTask.class).where(DownloadTask_Table.url.is(TorrentInfoActivity.this.magnet), DownloadTask_Table.fileIndex.is(index), DownloadTask_Table.fileName.is(name)).queryList().size();
               }

               boolean exists = false;
               if (count != 0L) {
                  exists = true;
               }

               item.setTaskExists(exists);
               item.setIndex(index);
               item.setPath(filePath);
               item.setSizeText(SizeFormatter.format(size));
               // By default, blocked rows are unchecked, and other rows start checked when they
               // already have a task or are media files. For example, a new video, a queued video
               // and a new text file give true, true and false. countSelected still returns 1,
               // because the queued row does not count, and the toggle reads 全选 because the text
               // file is unchecked.
               if (item.isBlocked()) {
                  item.setChecked(false);
               } else {
                  if (!exists && !FileNameUtils.isMediaFile(name)) {
                     checked = false;
                  } else {
                     checked = true;
                  }

                  item.setChecked(checked);
               }

               item.setFileType(FileNameUtils.getFileType(name));
               // Items are collected off the UI thread and appended on it, and the adapter is
               // notified only once, after the loop.
               loaded.add(item);
            }

            // refreshUi then sets the count text, the button and the toggle label from the loaded
            // rows.
            TorrentInfoActivity.this.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  TorrentInfoActivity.this.items.addAll(loaded);
                  TorrentInfoActivity.this.adapter.notifyDataSetChanged();
                  TorrentInfoActivity.this.refreshUi();
               }
            });
         }
      })).start();
   }

   /**
    * Only rows that have no task yet and are not blocked take the new value. The list is then
    * redrawn and the counters refreshed.
    */
   public void selectAll(boolean select) {
      for(int i = 0; i < this.items.size(); ++i) {
         if (!((TorrentFileItem)this.items.get(i)).isTaskExists() && !((TorrentFileItem)this.items.get(i)).isBlocked()) {
            ((TorrentFileItem)this.items.get(i)).setChecked(select);
         }
      }

      this.adapter.notifyDataSetChanged();
      this.refreshUi();
   }

   /**
    * The dialog cannot be cancelled, so the user has to choose a button. The positive button shows
    * the preloaded ad if there is one; otherwise it loads an ad with continueAfter set to true, so
    * the ad shows as soon as it loads. The negative button sends a signed-out user to login and
    * anyone else to the VIP purchase screen.
    */
   public final void showBuyDialog() {
      AlertDialog dialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(StorageConfig.vipTipMessage).setPositiveButton("确定", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            if (TorrentInfoActivity.this.rewardAd != null) {
               TorrentInfoActivity.this.continueAfterAdShown();
            } else {
               TorrentInfoActivity.this.showRewardVideo(true);
            }

         }
      }).setNegativeButton("购买会员", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int which) {
            if (E4Aapplication.getUser() == null) {
               LoginActivity.start(TorrentInfoActivity.this);
            } else {
               BuyVipActivity.start(TorrentInfoActivity.this);
            }
         }
      }).create();
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
   }

   /**
    * continueAfter decides whether a newly loaded ad is shown at once or only kept in rewardAd.
    * These callbacks are the only place where rewarded and the ad requirement change.
    */
   public final void showRewardVideo(final boolean continueAfter) {
      RewardVideoAd.load(this, new RewardVideoListener() {
         @Override
         public void onAdClick() {
         }

         @Override
         public void onError(String message) {
            StringBuilder builder = new StringBuilder();
            builder.append("showRewardVideo onError s ");
            builder.append(message);
            message = builder.toString();
         }

         @Override
         public void onAdExpose() {
         }

         @Override
         public void onVideoCached(RewardVideoAd.RewardAd ad) {
         }

         @Override
         public void onAdClose(boolean isRewarded) {
            StringBuilder builder = new StringBuilder();
            builder.append("onAdClose isRewarded ");
            builder.append(isRewarded);
            String message = builder.toString();
            // A completed view lets the next download click through and clears the requirement. A
            // close without a reward only shows a warning.
            if (isRewarded) {
               TorrentInfoActivity.this.rewarded = true;
               AdLimitUtils.setAdRequired(false);
            } else {
               TorrentInfoActivity.this.showToast("未观看完广告视频");
            }

            // Preload the next ad while one is still required
            if (AdLimitUtils.isAdRequired()) {
               TorrentInfoActivity.this.showRewardVideo(false);
            }

         }

         @Override
         public void onAdLoaded(RewardVideoAd.RewardAd ad) {
            TorrentInfoActivity.this.rewardAd = ad;
            if (continueAfter) {
               TorrentInfoActivity.this.continueAfterAdShown();
            }

         }

         @Override
         public void onAdShow() {
         }

         @Override
         public void onVideoComplete() {
         }
      });
   }

   /**
    * Blocked rows are skipped. An empty list counts as all selected, so the toggle then reads
    * 取消全选.
    */
   public boolean isAllSelected() {
      for(int i = 0; i < this.items.size(); ++i) {
         if (!((TorrentFileItem)this.items.get(i)).isChecked() && !((TorrentFileItem)this.items.get(i)).isBlocked()) {
            return false;
         }
      }

      return true;
   }

   /**
    * Counts checked rows that have no task yet. This count drives the count text, the button state
    * and the empty-selection check on download.
    */
   public int countSelected() {
      int count = 0;

      for(int i = 0; i < this.items.size(); ++i) {
         if (!((TorrentFileItem)this.items.get(i)).isTaskExists() && ((TorrentFileItem)this.items.get(i)).isChecked()) {
            ++count;
         }
      }

      return count;
   }

   public void refreshUi() {
      int count = this.countSelected();
      TextView countText = this.selectedCountText;
      StringBuilder builder = new StringBuilder();
      builder.append("已选择");
      builder.append(count);
      builder.append("个项目");
      countText.setText(builder.toString());
      // With nothing selected, the button is disabled and greyed. Context.getColor(int) exists
      // only from API 23, so older devices parse the configured theme colour string instead.
      if (count == 0) {
         this.downloadButton.setEnabled(false);
         this.downloadButton.setBackgroundColor(Color.parseColor("#FF989898"));
      } else {
         this.downloadButton.setEnabled(true);
         if (Build.VERSION.SDK_INT >= 23) {
            this.downloadButton.setBackgroundColor(this.getColor(2131099708));
         } else {
            this.downloadButton.setBackgroundColor(Color.parseColor(StorageConfig.themeColor));
         }
      }

      // The label names what the next tap will do, matching the toggle in the select-all listener.
      if (this.isAllSelected()) {
         this.selectAllText.setText("取消全选");
      } else {
         this.selectAllText.setText("全选");
      }

   }
}
