/*
 * Draws a row of text tabs and shows the selected tab with a selected text state and a visible
 * underline view. Callers load titles with setData, register a BarSelectListener and move the
 * highlight with setCheck. A tap only reports its position to the listener and leaves mSelectIndex
 * unchanged. Tab widths come from the screen width, so up to four tabs share the screen equally
 * and more tabs run past it.
 */
package com.baidu.gamebooster.boosterui.ui.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cloudgame.boosterui.R;

import java.util.ArrayList;
import java.util.List;

public class BoosterMainBarAdapter extends RecyclerView.Adapter<BoosterMainBarAdapter.BarHolder> {

    private List<String> mTags;

    private BarSelectListener mListener;

    private int mSelectIndex;

    public BoosterMainBarAdapter() {
        mTags = new ArrayList<>();
        mSelectIndex = 0;
    }

    @NonNull
    @Override
    public BarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tab_bar, parent, false);
        ViewGroup.LayoutParams p0 = view.getLayoutParams();
        // Width is set when each holder is created. With fewer than five tabs, each tab gets the
        // screen width divided by the count, for example 1080 / 3 = 360 px. From five tabs on,
        // each gets a fifth plus 40 px, for example 1080 / 5 + 40 = 256 px, so the row is wider
        // than the screen. A holder only exists for an item, so the count here is at least one.
        if (getItemCount() < 5) {
            p0.width = getScreenWidth(parent.getContext()) / getItemCount();
        } else {
            p0.width = getScreenWidth(parent.getContext()) / 5 + 40;
        }
        view.setLayoutParams(p0);

        return new BarHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BarHolder holder, int curPos) {
        String tag = mTags.get(curPos);
        holder.name.setText(tag);
        holder.name.setSelected(curPos == mSelectIndex);
        if (curPos == mSelectIndex) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }
        // The click reports the position from this bind; setData and setCheck rebind every row, so
        // the captured position stays in step with the row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.barClick(curPos);
                }
            }
        });
    }

    /**
     * Adds to the tags already held and clears nothing, so a second call places its titles after
     * the first set.
     */
    public void setData(List<String> tags) {
        mTags.addAll(tags);
        notifyDataSetChanged();
    }

    public void setCheck(int pos) {
        this.mSelectIndex = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }

    class BarHolder extends RecyclerView.ViewHolder {

        TextView name;
        View line;

        public BarHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_chart);
            line = itemView.findViewById(R.id.view_select);
        }
    }

    public interface BarSelectListener {
        void barClick(int pos);
    }

    public void setListener(BarSelectListener listener) {
        mListener = listener;
    }

    /**
     * @param context 上下文对象
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
