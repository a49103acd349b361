/*
 * Builds one list row per job item map, filling its text fields from the keys "date", "title",
 * "descr", "page" and "price", and setting a folder icon and a background colour. getView records
 * each row it fills in mViews under the job id, and animatedDeleteRow reads that map to collapse a
 * row before its item is removed. At the end of the collapse the row's holder is flagged
 * needInflate, so the next getView inflates a fresh row instead of reusing the shrunken one.
 * mItems is the same list the base adapter was built with, so every edit to it is in place. Icon
 * and colour also depend on the DataAccessCenter singleton: the user's account flag and
 * JobCenter's selected jobs.
 */
package com.obvaren.gespage.impl.jobs.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.jobs.Job;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.tools.UtilsString;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides the rows of the job list, one per job item map.
 */
public class JobListViewAdapter extends ArrayAdapter<HashMap<String, String>> {

    /**
     * Log tag made from the text after the last dot of the class name, e.g.
     * "com.obvaren.gespage.impl.jobs.ui.screen.JobListViewAdapter" becomes "JobListViewAdapter".
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    private Context mContext;
    private LayoutInflater mInflater;
    private List<HashMap<String, String>> mItems;
    private static final int ANIMATION_DURATION = 200;
    /**
     * Maps a job id to the row view that shows it now; getView adds entries, and recycling or
     * deletion removes them.
     */
    private Map<String, View> mViews;

    public JobListViewAdapter(final Context context, int textViewResourceId, final List<HashMap<String, String>> items) {
        super(context, textViewResourceId, items);
        mContext = context;
        mItems = items;
        mViews = Collections.synchronizedMap(new HashMap<String, View>());
        Logs.info(className, "constructor", "context: " + mContext + " resource: " + textViewResourceId + " items.size: " + items.size());
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        // An out-of-range position is logged and yields null rather than an exception, and getView
        // checks for that null.
        try {
            return mItems.get(position);
        } catch (IndexOutOfBoundsException e) {
            Logs.error(className, "getItem", "IndexOutOfBoundsException: " + e.getMessage());
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        // This branch and the needInflate branch below inflate and wire a row the same way, so a
        // change to one must be made in both.
        if (convertView == null) {
            holder = new ViewHolder();
                Logs.debug(className, "getView", "convertView is null");
                mInflater = LayoutInflater.from(getContext());
                view = mInflater.inflate(R.layout.jobs_row, parent, false);
                Logs.debug(className, "getView", "inflate jobs_row: " + view);
                holder.dateColumn = (TextView) view.findViewById(R.id.dateForJob);
                holder.titleColumn = (TextView) view.findViewById(R.id.titleForJob);
                holder.descrColumn = (TextView) view.findViewById(R.id.descrForJob);
                holder.pageColumn = (TextView) view.findViewById(R.id.pageForjob);
                holder.priceColumn = (TextView) view.findViewById(R.id.priceForJob);
                holder.folderImg = (ImageView) view.findViewById(R.id.folderImgForJob);
                holder.needInflate = false;
                view.setTag(holder);
        } else {
            // Every row this adapter inflates carries a ViewHolder tag, which this cast relies on.
            ViewHolder vHolder = (ViewHolder) convertView.getTag();
            // A row collapsed by the delete animation cannot be reused as is
            if (vHolder.needInflate) {
                holder = new ViewHolder();
                Logs.debug(className, "getView", "convertView is null");
                mInflater = LayoutInflater.from(getContext());
                view = mInflater.inflate(R.layout.jobs_row, parent, false);
                Logs.debug(className, "getView", "inflate jobs_row: " + view);
                holder.dateColumn = (TextView) view.findViewById(R.id.dateForJob);
                holder.titleColumn = (TextView) view.findViewById(R.id.titleForJob);
                holder.descrColumn = (TextView) view.findViewById(R.id.descrForJob);
                holder.pageColumn = (TextView) view.findViewById(R.id.pageForjob);
                holder.priceColumn = (TextView) view.findViewById(R.id.priceForJob);
                holder.folderImg = (ImageView) view.findViewById(R.id.folderImgForJob);
                holder.needInflate = false;
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
        }

        // When the item is null the row is returned as is, without its text, colour or mViews
        // entry being set.
        HashMap<String, String> map = getItem(position);
        if (map != null) {
            Logs.debug(className, "getView", "position: " + position);
            if (holder.dateColumn != null) {
                holder.dateColumn.setText(map.get("date"));
                holder.dateColumn.setTextColor(getContext().getResources().getColor(R.color.font_blue_color));
            }
            if (holder.titleColumn != null) {
                holder.titleColumn.setText(map.get("title"));
                holder.titleColumn.setTextColor(getContext().getResources().getColor(R.color.font_blue_color));
            }
            if (holder.descrColumn != null) {
                holder.descrColumn.setText(map.get("descr"));
            }
            if (holder.pageColumn != null) {
                holder.pageColumn.setText(map.get("page"));
                holder.pageColumn.setTextColor(getContext().getResources().getColor(R.color.font_blue_color));
            }
            if (holder.priceColumn != null) {
                holder.priceColumn.setText(map.get("price"));
                holder.priceColumn.setTextColor(getContext().getResources().getColor(R.color.font_blue_color));
            }

            // Both the account flag for the icon and the job selection below come from this shared
            // singleton.
            DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
            
            addOrRemoveBillingCodeIconToJob(dataAccessCenter.getGpUser(), holder, map);

            // Background colours alternate by position: position 0 is blue, 1 is white, 2 is blue.
            // A selected job overrides this with green further down.
            if (position % 2 == 0) {
                Logs.debug(className, "getView", "blue color");
                view.setBackgroundColor(mContext.getResources().getColor(R.color.highlight_blue_color));
            } else {
                Logs.debug(className, "getView", "white color");
                view.setBackgroundColor(mContext.getResources().getColor(R.color.font_white_color));
            }

            JobCenter jobCenter = dataAccessCenter.getJobCenter();
            // A recycled row no longer stands for the job it showed before.
            if (holder.jobID != null && mViews.get(holder.jobID) == view) {
                mViews.remove(holder.jobID);
            }
            holder.jobID = map.get("job_id");
            // A job id unknown to JobCenter leaves the alternating colour in place.
            Job job = jobCenter.getJobById(holder.jobID);

            Logs.debug(className, "getView", "jobID: " + holder.jobID);
            if (job != null) {
                if (jobCenter.getSelectedJobList().contains(job)) {
                    Logs.debug(className, "getView", "selected so green color");
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.highlight_green_color));
                }
            }
            // Replaces any earlier view stored for this job id, so the map keeps only the latest
            // row for each job.
            mViews.put(holder.jobID, view);
        } else {
            Logs.error(className, "getView", "map item is null, can't do anyhting with a null item");
        }

        return view;
    }
    protected static class ViewHolder {
        public TextView dateColumn;
        public TextView titleColumn;
        public TextView descrColumn;
        public TextView pageColumn;
        public TextView priceColumn;
        public ImageView folderImg;
        public String jobID;
        public boolean needInflate = false;
    }

    /**
     * Empties the shared list without notifying the list view, so the caller must call
     * notifyDataSetChanged.
     */
    public void clearItems() {
        mItems.clear();
    }

    /**
     * The job's row, if getView shows it now, is looked up in mViews to run the collapse; a job with
     * no row shown is removed at once.
     */
    public void animatedDeleteRow(final String jobId) {
        // A null view means the job's row is not currently on screen, or getView has not yet
        // filled it.
        final View view = mViews.get(jobId);
        if (view == null) {
            // An unknown job id gives a null item, which removeItemByObject ignores, so the list
            // is only refreshed.
            removeItemByObject(getItemByJobID(jobId));
            notifyDataSetChanged();
            return;
        }
        collapse(view, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The item is looked up again here, at the end of the animation. The steps run in
                // this order so that the item and its mapping are gone and the holder is flagged
                // before notifyDataSetChanged makes getView run again.
                HashMap<String, String> item = getItemByJobID(jobId);
                removeItemByObject(item);
                removeView(jobId);
                ViewHolder vHolder = (ViewHolder) view.getTag();
                // Without this flag, getView would reuse a row that the collapse left with the
                // visibility GONE.
                vHolder.needInflate = true;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the first item whose "job_id" equals jobID, or null if none matches.
     */
    public HashMap<String, String> getItemByJobID(String jobID) {
        HashMap<String, String> itemFound = null;
        for (HashMap<String, String> item : mItems) {
            if (item.get("job_id").equals(jobID)) {
                itemFound = item;
                break;
            }
        }
        return itemFound;

    }

    /**
     * Removes by object equality of the map, and a null item is skipped.
     */
    public void removeItemByObject(HashMap<String, String> item) {
        if (item != null) {
            mItems.remove(item);
        }
    }

    public void swapItems(List<HashMap<String, String>> items) {
        // The base adapter counts and stores the list given to the constructor, so the new items
        // go into that list.
        if (items != mItems) {
            // The lists are compared by reference. Passing mItems itself skips the clear, which
            // would otherwise empty the source before the copy.
            mItems.clear();
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    private void addOrRemoveBillingCodeIconToJob(GpUser user, ViewHolder holder, HashMap<String, String> map) {
        if (holder.folderImg != null) {
            // The icon shows only for an active account. It is the locked folder when the item has
            // a non-null "acc_code" and the plain folder otherwise.
            if (user.isIsAccActive()) {
                if (map.get("acc_code") != null) {
                    holder.folderImg.setImageResource(R.drawable.p_folder_locked);
                } else {
                    holder.folderImg.setImageResource(R.drawable.p_folder);
                }
                holder.folderImg.setVisibility(View.VISIBLE);
            } else {
                holder.folderImg.setVisibility(View.GONE);
            }
        }
    }

    private void collapse(final View view, Animation.AnimationListener listener) {
        // The height is read once, before the animation starts, and each frame shrinks the row
        // from this value.
        final int initialHeight = view.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the row is hidden rather than set to height 0.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // The height scales down linearly: for 120 px at interpolatedTime 0.25 the
                    // height is 120 - 30 = 90.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Declares that the animation resizes the view.
                return true;
            }
        };
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        anim.setDuration(ANIMATION_DURATION);
        view.startAnimation(anim);
    }

    /**
     * A null or empty id leaves the map unchanged.
     */
    private void removeView(String jobId) {
        if (!UtilsString.isNullOrEmpty(jobId)) {
            mViews.remove(jobId);
        }
    }
}
