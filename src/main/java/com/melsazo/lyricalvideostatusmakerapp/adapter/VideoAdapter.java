/*
 * Binds a RecyclerView of video rows, loading rows and native ad rows, picking the row kind from
 * each item and a list type fixed by the first item. Video rows show counts, a thumbnail and a
 * favorite state. Outside list type 3 they also offer a download button for the full video and a
 * share button for a sample. Those clicks start PRDownloader jobs through startDownload, whose ids
 * are kept in downloadTasks under the item id plus "S" or "D", so later binds and clicks can look
 * up each job's status. Progress, completion and error callbacks change a holder's views only
 * while showsItem confirms it still shows the same item. In list type 1 a scroll listener asks the
 * load-more listener for data near the end of the list and sets a loading flag that the caller
 * clears with resetLoading.
 */
package com.melsazo.lyricalvideostatusmakerapp.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.melsazo.lyricalvideostatusmakerapp.Application;
import com.melsazo.lyricalvideostatusmakerapp.FullVideoActivity;
import com.melsazo.lyricalvideostatusmakerapp.MultiPhotoActivity;
import com.melsazo.lyricalvideostatusmakerapp.R;
import com.melsazo.lyricalvideostatusmakerapp.Utils.AppConstants;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;
import com.melsazo.lyricalvideostatusmakerapp.Utils.FontStyle;
import com.melsazo.lyricalvideostatusmakerapp.Utils.Preferences;
import com.melsazo.lyricalvideostatusmakerapp.VideoEditActivity;
import com.melsazo.lyricalvideostatusmakerapp.listener.OnLoadMoreListener;
import com.melsazo.lyricalvideostatusmakerapp.effects.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Items may be null, which yields a loading row. The list passed in is the one this adapter reads
 * and changes in place when a file is deleted or a favorite is toggled.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder: loading for a
     * null item, ad for an item holding a UnifiedNativeAd in list type 1, video for every other
     * item.
     */
    private final int viewTypeVideo = 0;
    private final int viewTypeLoading = 1;
    private final int viewTypeAd = 2;
    /**
     * Refreshed from the layout manager on each scroll in list type 1 and read only by the
     * load-more check that follows.
     */
    private int totalItemCount, lastVisiblePosition;
    private ArrayList<VideoItem> videos;
    /**
     * Gets one placeholder per download or share click, each holding the item id plus "S" or "D"
     * and a PRDownloader id. The id is -1 until startDownload stores the real one, and 0 after an
     * error.
     */
    private ArrayList<VideoItem> downloadTasks = new ArrayList<>();
    private Activity activity;
    private RecyclerView recyclerView;
    /**
     * Set once onLoadMore has been called and cleared only by resetLoading, so a run of scroll
     * events asks for one page at a time.
     */
    private boolean loading;
    private OnLoadMoreListener loadMoreListener;
    /**
     * How many rows past the last visible position the list may still hold before more data is
     * requested.
     */
    private int loadMoreThreshold = 5;
    /**
     * Highest position that has played the slide-in animation, so a row animates only the first
     * time the list scrolls forward to it.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Item type of the first item, applied to every row. Type 1 enables load-more, dates, ads and
     * the first-row hint. Type 3 treats items as local files, and types 21 and 22 switch the
     * holder to the compact layout.
     */
    private int listType;

    public VideoAdapter(final Activity activity, RecyclerView recyclerView, ArrayList<VideoItem> items) {
        this.videos = items;
        this.activity = activity;
        this.recyclerView = recyclerView;
        // The list must be non-empty with a non-null first item, since that item's type becomes
        // listType for the whole adapter.
        listType = videos.get(0).getItemType();
        Preferences.getPrefs(Preferences.SAMPLE_PATHS);

        if (listType == 1) {
            // The cast needs the RecyclerView to have a LinearLayoutManager set before this
            // adapter is built.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The check runs in a posted Runnable, so the item count and last visible
                    // position are read after the current scroll callback has returned.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            totalItemCount = layoutManager.getItemCount();
                            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                            // Fires while totalItemCount is no more than 5 past lastVisiblePosition.
                            // For example, 10 and 14 trigger it (14 <= 15), but 10 and 16 do not.
                            // The loading flag then blocks further calls until resetLoading()
                            // clears it.
                            if (!loading && totalItemCount <= (lastVisiblePosition + loadMoreThreshold)) {
                                if (loadMoreListener != null) {
                                    loadMoreListener.onLoadMore();
                                }
                                // Set after the listener call, so a listener that calls
                                // resetLoading from inside onLoadMore still leaves loading true.
                                loading = true;
                            }
                        }
                    });
                }
            });
        }
    }

    // download tasks are tagged with the video id plus "S" (sample) or "D" (full video)
    private int findTaskId(ArrayList<VideoItem> tasks, String itemId, boolean isSample) {
        // Returns the download id of the first task whose id is itemId plus the tag, or -1 when
        // none matches. For example, item "42" with isSample true looks for "42S".
        String tag = "";
        if (isSample) {
            tag = "S";
        } else {
            tag = "D";

        }
        // Tasks whose id is null are skipped instead of compared.
        for (VideoItem one : tasks) {
            if (one.getId() != null) {
                if (one.getId().equals(itemId + tag)) {
                    return one.getDownloadId();
                }
            }
        }
        return -1;
    }


    /**
     * Wires each asset view of adView and fills it from nativeAd. Registering the ad with
     * setNativeAd comes last, after every view is set and filled.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets may be missing, so check before trying to display them.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Icon, price and store collapse with GONE. Body, call to action, rating and advertiser
        // use INVISIBLE and keep their space in the layout.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // The ad is registered only after its asset views hold their content.
        adView.setNativeAd(nativeAd);
        // Video content is only logged here. The end callback logs as well and changes nothing
        // else.
        VideoController vc = nativeAd.getVideoController();
        if (vc.hasVideoContent()) {
            Log.w("NativeAds", String.format(Locale.getDefault(), "Video status: "
                    + "Ad contains a %.2f:1 video asset.",
                    vc.getAspectRatio()));
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    Log.w("NativeAds", "Video status: Video playback has ended.");
                    super.onVideoEnd();
                }
            });
        } else {
            Log.w("NativeAds", "Video status: Ad does not contain a video asset.");
        }

    }

    /**
     * Shows the hint on the use/download button and the share button of the first item.
     */
    private void updateHintView(VideoViewHolder holder, VideoItem videoItem) {
        // Picks the hint targets from the files on disk. The first target is the use button when
        // the full video exists and the download button otherwise. The second is share-now when
        // the sample exists and the share button otherwise. The boolean passed along is whether
        // the full video file exists.
        if (CustomMethods.hasVideoFile(activity, videoItem.getVideoUrl())) {
            //video is already downloaded
            if (CustomMethods.hasSourceVideo(activity, videoItem.getSampleUrl())) {
                //sample is already downloaded
                CustomMethods.showTutorialHints(activity, true, holder.useNowButton, holder.shareNowButton);
            } else {
                CustomMethods.showTutorialHints(activity, true, holder.useNowButton, holder.shareButton);
            }
            Log.w("SetFirstHint", "Lyrice Renderr............");

        } else {
            //video is not downloaded yet
            if (CustomMethods.hasSourceVideo(activity, videoItem.getSampleUrl())) {
                //sample is already downloaded
                CustomMethods.showTutorialHints(activity, false, holder.downloadButton, holder.shareNowButton);
            } else {
                CustomMethods.showTutorialHints(activity, false, holder.downloadButton, holder.shareButton);

            }
            Log.e("SetFirstHint", "Download..................");
        }
    }


    /**
     * taskId is an item id with its "S" or "D" tag. Every task with that id gets the value in its
     * download id field.
     */
    private void setTaskDownloadId(ArrayList<VideoItem> tasks, String taskId, int downloadId) {
        // Every entry with a matching id is updated, so duplicate placeholders for one item and
        // tag all end up with the same value.
        for (VideoItem one : tasks) {
            if (one.getId() != null) {
                if (one.getId().equals(taskId)) {
                    one.setDownloadId(downloadId);
                }
            }
        }
    }

    /**
     * A task whose id is compared equal to Status.RUNNING is left alone. One that equals Status.PAUSED is
     * passed back to PRDownloader.resume. Only in the remaining case is a new request built.
     */
    private void startDownload(final VideoItem item, final VideoViewHolder holder, final boolean sample) {
        // A running job is left as it is, so another click on the same item and kind does not
        // start a second download. Each branch looks the id up again with findTaskId.
        if (Status.RUNNING == PRDownloader.getStatus(findTaskId(downloadTasks, item.getId(), sample))) {

        } else if (Status.PAUSED == PRDownloader.getStatus(findTaskId(downloadTasks, item.getId(), sample))) {
            PRDownloader.resume(findTaskId(downloadTasks, item.getId(), sample));
        } else {
            // Both kinds go into the folder that getSourceFolder derives from their own URL.
            // sample.mp4 is also the name the completion and bind code use to build the sample
            // path.
            String fileName;
            String downloadUrl;

            if (sample) {
                downloadUrl = item.getSampleUrl();
                fileName = "sample.mp4";
            } else {
                downloadUrl = item.getVideoUrl();
                fileName = "video.mp4";
            }

            // Hides the button and shows its progress layout before the request is built and
            // started.
            if (sample) {
                holder.shareButton.setVisibility(View.GONE);
                holder.shareProgressLayout.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
            }

            // The start, pause and cancel listeners have no effect. Progress, completion and error
            // drive the row.
            int downloadId = PRDownloader.download(downloadUrl, CustomMethods.getSourceFolder(activity, downloadUrl), fileName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                @Override
                public void onStartOrResume() {
                }
            }).setOnPauseListener(new OnPauseListener() {
                @Override
                public void onPause() {

                }
            }).setOnCancelListener(new OnCancelListener() {
            }).setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(final com.downloader.Progress downloadProgress) {
                    // View updates for progress run on the UI thread and stop early if the holder
                    // now shows another item.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!showsItem(holder, item)) return;
                            long progress;
                            if (sample) {
                                // The multiplication happens in long before the cast. For example,
                                // 3,500,000 of 7,000,000 bytes gives 350,000,000 / 7,000,000 = 50,
                                // shown as "50%".
                                progress = downloadProgress.currentBytes * 100L / downloadProgress.totalBytes;
                                holder.shareProgressBar.setProgress((int) progress);
                                holder.shareProgressText.setText(progress + "%");
                            } else {
                                progress = downloadProgress.currentBytes * 100L / downloadProgress.totalBytes;
                                holder.downloadProgressBar.setProgress((int) progress);
                                holder.downloadProgressText.setText(progress + "%");
                            }
                        }
                    });
                }
            }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    CustomMethods.logInfo("DownloadVideo", "Download Complete Successfully");
                    // A holder scrolled away meanwhile shows another item; this row's own state
                    // comes from the files when it is bound again.
                    boolean shown = showsItem(holder, item);
                    if (sample) {
                        if (shown) {
                            holder.shareButton.setVisibility(View.GONE);
                            holder.shareProgressLayout.setVisibility(View.GONE);
                            holder.shareButtonLayout.setVisibility(View.GONE);
                            holder.shareNowButton.setVisibility(View.VISIBLE);
                            holder.shareButton.setOnClickListener(null);
                        }
                        // Reporting the share, opening the share flow and storing the sample path
                        // happen even when the row has scrolled away. Only the view changes need
                        // the holder to still show this item.
                        CustomMethods.reportUsedView(activity, item.getId(), AppConstants.SHARE_KEY);
                        CustomMethods.shareSampleVideo(activity, item.getSampleUrl());
                        // Stores the item id under the sample path, so other screens can find the
                        // id from the local sample.
                        String path = CustomMethods.getSourceFolder(activity, item.getSampleUrl()) + File.separator + "sample.mp4";
                        Preferences.putString(Preferences.SAMPLE_PATHS, path, item.getId());
                    } else if (shown) {
                        holder.downloadButton.setVisibility(View.GONE);
                        holder.progressLayout.setVisibility(View.GONE);
                        holder.downloadButtonLayout.setVisibility(View.GONE);
                        holder.useNowButton.setVisibility(View.VISIBLE);
                        holder.downloadButton.setOnClickListener(null);
                        CustomMethods.saveVideoPreferences(activity, item);
                        // This is the single-view showTutorialHint, applied only to the use
                        // button.
                        CustomMethods.showTutorialHint(activity, true, holder.useNowButton);
                    } else {
                        CustomMethods.saveVideoPreferences(activity, item);
                    }
                }

                @Override
                public void onError(com.downloader.Error downloadError) {
                    CustomMethods.logInfo("DownloadVideo", "Download Video Error : " + downloadError.toString());
                   // The button comes back, so the user can try again.
                   if(!showsItem(holder, item)){
                       // another item's row now
                   }else if(sample){
                       holder.shareProgressBar.setProgress(0);
                       holder.shareProgressLayout.setVisibility(View.GONE);
                       holder.shareButton.setVisibility(View.VISIBLE);
                   }else{
                       holder.downloadProgressBar.setProgress(0);
                       holder.progressLayout.setVisibility(View.GONE);
                       holder.downloadButton.setVisibility(View.VISIBLE);
                   }
                    // Zeroes the stored id for this item and kind, so findTaskId returns 0 for it
                    // from then on.
                    setTaskDownloadId(downloadTasks, item.getId() + (sample ? "S" : "D"), 0);
                }
            });
            // Stores the new PRDownloader id on every placeholder with this item's id and tag, so
            // later binds and clicks can query the job's status.
            setTaskDownloadId(downloadTasks, item.getId() + (sample ? "S" : "D"), downloadId);
        }
    }


    /**
     * A holder counts as showing item only if it has an adapter position and the list entry there
     * is the same object by reference. A recycled holder, or one whose row was removed, fails the
     * check.
     */
    private boolean showsItem(VideoViewHolder holder, VideoItem item) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && videos.get(position) == item;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoViewHolder) {

            final VideoItem item = videos.get(position);
            final VideoViewHolder videoItemHolder = (VideoViewHolder) holder;


            // In list type 3 the item holds a local file path. Thumbnail, share and
            // delete all read that file.
            if (listType == 3) {
                videoItemHolder.songName.setText(item.getName());
                Uri uri = Uri.fromFile(new File(item.getPath()));
                // Glide uses the local file as the thumbnail source, loads a 0.6-size thumbnail
                // first, and caches both the source data and the decoded result on disk.
                Glide.with(activity).load(uri).thumbnail(0.6f).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(videoItemHolder.thumbnail);
                videoItemHolder.songName.setText(item.getName());

                videoItemHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares straight to WhatsApp only when its package is installed, and
                        // otherwise shows a toast.
                        if (CustomMethods.isPackageInstalled(activity, AppConstants.WHATSAPP_PACKAGE)) {
                            CustomMethods.shareVideo(activity, AppConstants.WHATSAPP_PACKAGE, item.getPath());
                        } else {
                            Toast.makeText(activity, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                videoItemHolder.shareVideoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomMethods.shareVideo(activity, null, item.getPath());
                    }
                });
                videoItemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        File file = new File(item.getPath());
                        // When the file is missing or cannot be deleted, nothing changes and no
                        // message is shown.
                        if (file.exists()) {
                            if (file.delete()) {
                                Toast.makeText(activity, "Successfully Delete", Toast.LENGTH_SHORT).show();
                                // Removes the item wherever it is now, then refreshes every row.
                                videos.remove(item);
                                notifyDataSetChanged();
                                CustomMethods.showInterstitialThenOpen(activity, VideoEditActivity.class, false, new VideoItem());
                            }
                        }
                    }
                });

            } else {
                videoItemHolder.songName.setText(item.getName());
                // The view, share and used counts pass through formatCount before display.
                videoItemHolder.songViews.setText(CustomMethods.formatCount(item.getViewCount()));
                videoItemHolder.songShares.setText(CustomMethods.formatCount(item.getShareCount()));
                videoItemHolder.songUsed.setText(CustomMethods.formatCount(item.getUsedCount()));

                if (listType == 1) {
                    // Date and new-video icon are set only in list type 1. Other list types leave
                    // these views as the layout inflated them.
                    videoItemHolder.songDate.setText(CustomMethods.formatDate(item.getDate()));
                    if (CustomMethods.isRecent(item.getDate())) {
                        videoItemHolder.newVideoIcon.setVisibility(View.VISIBLE);

                    } else {
                        videoItemHolder.newVideoIcon.setVisibility(View.GONE);
                    }
                }

                // Whenever the sample file exists, its path is written to the sample-path store on
                // this bind. That covers samples downloaded in earlier sessions as well as new
                // ones.
                if (CustomMethods.hasSourceVideo(activity, item.getSampleUrl())) {

                    String path = CustomMethods.getSourceFolder(activity, item.getSampleUrl()) + File.separator + "sample.mp4";
                    Preferences.putString(Preferences.SAMPLE_PATHS, path, item.getId());
                }


                Glide.with(activity).load(item.getVideoThumbnail()).thumbnail(0.6f).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(videoItemHolder.thumbnail);


                // The row starts from the files on disk: a present full video shows use-now,
                // otherwise the download button and its layout.
                if (CustomMethods.hasVideoFile(activity, item.getVideoUrl())) {
                    videoItemHolder.downloadButton.setVisibility(View.GONE);
                    videoItemHolder.useNowButton.setVisibility(View.VISIBLE);
                    videoItemHolder.progressLayout.setVisibility(View.GONE);
                    videoItemHolder.downloadButtonLayout.setVisibility(View.GONE);
                    // Every video row gets a new download listener a few lines below in this
                    // method, after this one is cleared.
                    videoItemHolder.downloadButton.setOnClickListener(null);
                } else {
                    videoItemHolder.downloadButton.setVisibility(View.VISIBLE);
                    videoItemHolder.useNowButton.setVisibility(View.GONE);
                    videoItemHolder.progressLayout.setVisibility(View.GONE);
                    videoItemHolder.downloadButtonLayout.setVisibility(View.VISIBLE);
                }

                // A present sample file shows share-now in place of the share button and its
                // layout.
                if (CustomMethods.hasSourceVideo(activity, item.getSampleUrl())) {
                    videoItemHolder.shareButton.setVisibility(View.GONE);
                    videoItemHolder.shareProgressLayout.setVisibility(View.GONE);
                    videoItemHolder.shareButtonLayout.setVisibility(View.GONE);
                    videoItemHolder.shareNowButton.setVisibility(View.VISIBLE);
                    videoItemHolder.shareButton.setOnClickListener(null);
                } else {
                    videoItemHolder.shareButton.setVisibility(View.VISIBLE);
                    videoItemHolder.shareNowButton.setVisibility(View.GONE);
                    videoItemHolder.shareProgressLayout.setVisibility(View.GONE);
                    videoItemHolder.shareButtonLayout.setVisibility(View.VISIBLE);
                }

            /*checking the download status*/
                if (Status.RUNNING == PRDownloader.getStatus(findTaskId(downloadTasks, item.getId(), false))) {
                    videoItemHolder.downloadButton.setVisibility(View.GONE);
                    videoItemHolder.useNowButton.setVisibility(View.GONE);
                    videoItemHolder.progressLayout.setVisibility(View.VISIBLE);
                } else if (Status.RUNNING == PRDownloader.getStatus(findTaskId(downloadTasks, item.getId(), true))) {
                    videoItemHolder.shareButton.setVisibility(View.GONE);
                    videoItemHolder.shareNowButton.setVisibility(View.GONE);
                    videoItemHolder.shareProgressLayout.setVisibility(View.VISIBLE);

                } else if (Status.COMPLETED == PRDownloader.getStatus(findTaskId(downloadTasks, item.getId(), false))) {
                    videoItemHolder.useNowButton.setVisibility(View.VISIBLE);
                    videoItemHolder.downloadButton.setVisibility(View.GONE);
                    videoItemHolder.progressLayout.setVisibility(View.GONE);
                    videoItemHolder.downloadButton.setOnClickListener(null);
                } else if (Status.COMPLETED == PRDownloader.getStatus(findTaskId(downloadTasks, item.getId(), true))) {
                    videoItemHolder.shareNowButton.setVisibility(View.VISIBLE);
                    videoItemHolder.shareButton.setVisibility(View.GONE);
                    videoItemHolder.shareProgressLayout.setVisibility(View.GONE);
                    videoItemHolder.shareButton.setOnClickListener(null);
                }


                // Each click adds a fresh "D" placeholder and then calls startDownload, which
                // finds the first placeholder with that tag.
                videoItemHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        CustomMethods.showInterstitialThenOpen(activity, VideoEditActivity.class, false, new VideoItem());
                        VideoItem model = new VideoItem();
                        // Appends a new placeholder on every click, tagged "D" with id -1.
                        // findTaskId returns the first matching entry, and setTaskDownloadId
                        // writes to all of them, so duplicates end up holding the same id.
                        model.setId(item.getId() + "D");
                        model.setDownloadId(-1);
                        downloadTasks.add(model);
                        startDownload(item, videoItemHolder, false);
                    }
                });

                // Same flow as the download button, for the sample and with the "S" tag.
                videoItemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        CustomMethods.showInterstitialThenOpen(activity, VideoEditActivity.class, false, new VideoItem());
                        VideoItem model = new VideoItem();
                        model.setId(item.getId() + "S");
                        model.setDownloadId(-1);
                        downloadTasks.add(model);
                        startDownload(item, videoItemHolder, true);
                    }
                });

                videoItemHolder.useNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Log.w("VideoAdapter", "ClickOn USe............ 1 " + item.isMultiple());
                        // Counts a use for the item before the editor opens.
                        CustomMethods.reportUsedView(activity, item.getId(), AppConstants.USED_KEY);

                        // multi photo items open the multi photo activity
                        if (item.isMultiple()) {
                            CustomMethods.showInterstitialThenOpen(activity, MultiPhotoActivity.class, true, item);
                        } else {
                            CustomMethods.showInterstitialThenOpen(activity, VideoEditActivity.class, true, item);
                        }
                    }
                });

                videoItemHolder.shareNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.w("VideoAdapter", "ClickOn USe............ 1 " + item.isMultiple());
                        CustomMethods.reportUsedView(activity, item.getId(), AppConstants.SHARE_KEY);
                        // Counts a share, then shares the sample file that already exists on disk.
                        CustomMethods.shareSampleVideo(activity, item.getSampleUrl());
                    }
                });

            }

            videoItemHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the row's root layout in the static Application.fullScreenView before
                    // opening FullVideoActivity with this item.
                    Application.fullScreenView = videoItemHolder.rootLayout;
                    CustomMethods.showInterstitialThenOpen(activity, FullVideoActivity.class, true, item);
                }
            });

            // The favorite key is KEY_ID plus the file name of the video URL, as toggleFavorite
            // writes it, so items that share a video file name share a favorite state.
            if (Preferences.containsFromActivity(activity, Preferences.FAVORITE_PREFS, Preferences.KEY_ID + CustomMethods.getFileNameWithoutExtension(item.getVideoUrl()))) {
                // The filled icon marks a favorite and the plain icon a non-favorite.
                videoItemHolder.favoriteButton.setImageResource(R.drawable.icon_favorites_2);
            } else {
                videoItemHolder.favoriteButton.setImageResource(R.drawable.icon_favorites);
            }

            videoItemHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomMethods.showInterstitialThenOpen(activity, MultiPhotoActivity.class, false, new VideoItem());
                    CustomMethods.toggleFavorite(activity, item, videoItemHolder.favoriteButton);
                    // Removes the row regardless of the new favorite state. Re-marking a favorite
                    // from this list also drops it from the list.
                    // The item's position now, as earlier removals may have moved the row.
                    int current = videos.indexOf(item);
                    videos.remove(current);
                    notifyItemRemoved(current);
                    // After 300 ms every row is rebound, and the RecyclerView is hidden once no
                    // items remain.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                            Log.e("getVideo", "****************************************************** " + videos.size());
                            if (videos.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }, 300);
                }
            });


            // Sets a permit-all thread policy on each bind of a video row, and it stays in force
            // on that thread afterwards.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Only the first row in list type 1 gets the tutorial hints, checked again every time
            // that row is bound.
            if (position == 0 && listType == 1) {
                updateHintView(videoItemHolder, item);
            }

            // For example, after rows 0 to 5 have shown, scrolling back to row 3 plays nothing,
            // while row 6 animates and raises lastAnimatedPosition to 6.
            if (position > lastAnimatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.item_animation_from_right);
                videoItemHolder.itemView.startAnimation(animation);
                lastAnimatedPosition = position;
            }

        } else if (holder instanceof LoadingViewHolder) {
            // A loading row needs no binding beyond a log entry.
            CustomMethods.logInfo("LoadingAdapter", "LoadingAdapter-----------------------------------------------------------***");

        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // Ad rows read the native ad stored on the item at the same position.
            VideoItem item = videos.get(position);
            populateAdView(item.getNativeAd(), adViewHolder.adView);

        }
    }

    /**
     * Used only in list type 1, the only list type that installs the scroll listener.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item is the loading row. Ad rows exist only in list type 1, so an item holding an
        // ad in any other list type is bound as a video row.
        VideoItem videoItem = videos.get(position);
        if (videoItem == null) return viewTypeLoading;
        if (listType == 1 && videoItem.getNativeAd() instanceof UnifiedNativeAd) {
            return viewTypeAd;
        }
        return viewTypeVideo;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout. Any other value returns null.
        if (viewType == viewTypeVideo) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(view);
        } else if (viewType == viewTypeLoading) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_more_data, parent, false);
            // Applies the regular font to the views of the loading row.
            FontStyle.REGULAR.applyToView(activity, view);
            CustomMethods.logEvent("LoadingAdapter", "LoadingAdapter-----------------------------------------------------------***\tBind");
            return new LoadingViewHolder(view);
        } else if (viewType == viewTypeAd) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false);
            return new AdViewHolder(view);
        }

        return null;
    }

    /**
     * Clears the flag so a later scroll can request more data. Call it once the requested items
     * have been added.
     */
    public void resetLoading() {
        loading = false;
    }

    /**
     * end is exclusive. For example, start 10 and end 15 refresh positions 10 through 14.
     */
    public void updateItemRange(int start, int end) {
        notifyItemRangeChanged(start, end - start);
    }

    /**
     * Looks up every row view once, then adjusts the layout for listType. That is why the holder
     * reads the adapter's listType field.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView songName;
        TextView songViews;
        TextView songShares;
        TextView songUsed;
        TextView songDate;
        ImageView playButton;
        TextView dotText;
        ImageView thumbnail;
        LinearLayout bottomLayout;
        LinearLayout normalLayout;
        LinearLayout downloadLayout;
        ImageView whatsappButton;
        ImageView shareVideoButton;
        ImageView deleteButton;
        ImageView newVideoIcon;
        ImageView favoriteButton;
        ImageView useNowButton;
        RelativeLayout progressLayout;
        ProgressBar downloadProgressBar;
        TextView downloadProgressText;
        AppCompatButton downloadButton;
        FrameLayout downloadButtonLayout;
        ImageView shareNowButton;
        RelativeLayout shareProgressLayout;
        ProgressBar shareProgressBar;
        TextView shareProgressText;
        AppCompatButton shareButton;
        FrameLayout shareButtonLayout;
        RelativeLayout rootLayout;

        VideoViewHolder(View view) {
            super(view);
            songName = (TextView) view.findViewById(R.id.txtSongName);
            songViews = (TextView) view.findViewById(R.id.txtSongView);
            songShares = (TextView) view.findViewById(R.id.txtSongShare);
            songUsed = (TextView) view.findViewById(R.id.txtSongUsed);
            songDate = (TextView) view.findViewById(R.id.txtSongDate);

            playButton = (ImageView) view.findViewById(R.id.imgPlay);
            dotText = (TextView) view.findViewById(R.id.txtDot);
            thumbnail = (ImageView) view.findViewById(R.id.imgVideoThumbnail);
            bottomLayout = (LinearLayout) view.findViewById(R.id.layoutBottom2);
            normalLayout = (LinearLayout) view.findViewById(R.id.layoutNormal);
            downloadLayout = (LinearLayout) view.findViewById(R.id.layoutDownload);
            whatsappButton = (ImageView) view.findViewById(R.id.imgWhatsapp);
            shareVideoButton = (ImageView) view.findViewById(R.id.imgShareVideo);
            deleteButton = (ImageView) view.findViewById(R.id.imgDelete);
            newVideoIcon = (ImageView) view.findViewById(R.id.imgNewVideo);
            favoriteButton = (ImageView) view.findViewById(R.id.imgFavorite);
            useNowButton = (ImageView) view.findViewById(R.id.txtUseNow);
            progressLayout = (RelativeLayout) view.findViewById(R.id.layoutProgress);
            downloadProgressBar = (ProgressBar) view.findViewById(R.id.progressDownload);
            downloadProgressText = (TextView) view.findViewById(R.id.txtProgress);
            downloadButton = (AppCompatButton) view.findViewById(R.id.imgDownload);
            downloadButtonLayout = (FrameLayout) view.findViewById(R.id.layoutDownloadButton);
            shareNowButton = (ImageView) view.findViewById(R.id.txtShareNow);

            shareProgressLayout = (RelativeLayout) view.findViewById(R.id.layoutProgressShare);
            shareProgressBar = (ProgressBar) view.findViewById(R.id.progressShare);
            shareProgressText = (TextView) view.findViewById(R.id.txtProgressShare);
            shareButton = (AppCompatButton) view.findViewById(R.id.imgShare);

            shareButtonLayout = (FrameLayout) view.findViewById(R.id.layoutShareButton);

            rootLayout = (RelativeLayout) view.findViewById(R.id.layoutRelative);

            // Types 21 and 22 show the normal layout with a two-line, vertically centered name,
            // and only 21 shows the favorite button. Type 3 shows the download layout and hides
            // the favorite button and the download controls. Other types keep the layout as
            // inflated.
            if (listType == 21 || listType == 22) {
                if (listType == 21) {
                    favoriteButton.setVisibility(View.VISIBLE);
                }
                bottomLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
                songName.setSingleLine(false);
                songName.setMinLines(2);
                songName.setMaxLines(2);
                songName.setGravity(Gravity.CENTER_VERTICAL);
            } else if (listType == 3) {
                favoriteButton.setVisibility(View.GONE);
                normalLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                downloadProgressBar.setVisibility(View.GONE);
                downloadProgressText.setVisibility(View.GONE);
            }
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Lottie animation shown in a loading row.
         */
        LottieAnimationView progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = (LottieAnimationView) view.findViewById(R.id.progressBar);
        }
    }

    //ad
    class AdViewHolder extends RecyclerView.ViewHolder {

        /**
         * Its asset views are assigned here and again in populateAdView on every bind.
         */
        private UnifiedNativeAdView adView;

        AdViewHolder(View view) {
            super(view);

            adView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);
            // Set the media view.
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }
    }
}
