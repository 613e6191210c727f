/*
 * Groups RecyclerView grid items by the id a GroupListener returns and draws a header for each
 * group. It reserves space above the first row of a group through item offsets, paints a header
 * strip above each group's first item in onDraw, and pins a header for the topmost visible item in
 * onDrawOver that is pushed up as that group's last row scrolls away. setSpanSizeLookup makes the
 * last item of each group stretch across the rest of its row, so every group starts on a fresh row
 * and row math can be counted from the group's first position. Head positions are found by walking
 * back through group ids and cached per position; clearCache must be called when the grouping
 * changes. setSpanSizeLookup must run before layout, since the span count it stores feeds every
 * row calculation.
 */
package com.aliyun.iot.ipcview.activity.album.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.security.InvalidParameterException;

/**
 * 按{@linkplain FloatingGridItemDecoration.GroupListener#getGroupId(int)} 的结果进行分组，并在分组头部绘制分组信息
 * 同一个 grid 中，同一个 group 的最后一项通过 GridLayoutManager.SpanSize 补齐所在行
 *
 */
public class FloatingGridItemDecoration extends RecyclerView.ItemDecoration {

    public static final String TAG = "FloatingGridItemDecoration";
    /**
     * Sentinel for a missing cache entry; real head indices are never negative.
     */
    private static final int FLAG_NO_CACHE = -1;
    private GroupListener mGroupListener;
    private int mSpanSize;
    private int mGroupHeadHeight;
    private float mTxtBaselineOffset;
    private int mTxtStartMargin;
    private Paint mBackgroundPaint;
    private Paint mTextPaint;
    /**
     * Maps a position to the position of its group's first item.
     */
    private SparseIntArray mGroupHeadIndexCache;

    /**
     * Guards writes to the head-index cache and its clearing.
     */
    private Object mutex = new Object();

    /**
     * @param groupListener   {@link GroupListener}
     * @param groupHeadHeight 分组信息头部的高度
     */
    public FloatingGridItemDecoration(GroupListener groupListener, int groupHeadHeight) {
        mGroupListener = groupListener;

        if (mGroupListener == null) {
            throw new InvalidParameterException("groupListener 不能为空");
        }

        mGroupHeadHeight = groupHeadHeight;
        mGroupHeadIndexCache = new SparseIntArray();
        mBackgroundPaint = new Paint();
        mTextPaint = new Paint(
                Paint.ANTI_ALIAS_FLAG
        );
    }

    /**
     * 绘制分组头部的矩形和文字
     *
     * @param canvas
     * @param left      分组头部矩形左边距离
     * @param right     分组头部矩形右边距离
     * @param bottom    分组头部矩形底部部距离。绘制的矩形从 bottom - GroupHeadHeight 到 bottom
     * @param position
     */
    private void drawTitleArea(Canvas canvas, int left,
                               int right,
                               int bottom,
                               int position) {
        //绘制分组头部的矩形空白
        String groupName = getGroupName(position);
        // Positions with no group name get neither strip nor text.
        if (TextUtils.isEmpty(groupName)) {
            return;
        }

        int top = bottom - mGroupHeadHeight;
        canvas.drawRect(left,
                top,
                right,
                bottom,
                mBackgroundPaint);


        // Text starts mTxtStartMargin in from the left edge; the baseline offset set by
        // setHeadTxtSize centers it vertically in the strip.
        canvas.drawText(groupName,
                left + mTxtStartMargin,
                bottom - mTxtBaselineOffset,
                mTextPaint);
    }

    private int getGroupHeadIndex(final int position) {
        if (position == 0)
            //首个肯定为分组头部
            return 0;

        // A position whose id differs from the previous item's starts its own group.
        if (isGroupHeadIndex(position))
            return position;

        // Otherwise it shares the previous item's group, so the answer is that item's head; this
        // method and the cached lookup recurse backward until a head or a cached entry is reached.
        int nextPosition = position - 1;
        return getGroupHeadIndexWithCache(nextPosition);
    }

    /**
     * 查找 position 所在分组的头部位置，优先使用 mGroupHeadIndexCache 中的缓存
     *
     * @param position
     * @return
     */
    private int getGroupHeadIndexWithCache(final int position) {
        int nextPosition = position;
        // Results found on a miss are stored, so later lookups for the same position skip the walk
        // back.
        int head = mGroupHeadIndexCache.get(nextPosition,
                FLAG_NO_CACHE);
        if (head == FLAG_NO_CACHE) {
            head = getGroupHeadIndex(nextPosition);
            synchronized (mutex) {
                mGroupHeadIndexCache.put(nextPosition, head);
            }
        }
        return head;
    }

    private int getGroupId(int position) {
        return mGroupListener.getGroupId(position);
    }

    private String getGroupName(int position) {
        return mGroupListener.getGroupName(position);
    }

    /**
     * position 是否在分组头部的第一行
     *
     * @param position
     * @return
     */
    private boolean isFirstLineInGroup(int position) {

        int groupHeadIndex = getGroupHeadIndexWithCache(position);

        // Each group begins on a new row, so its first row holds the first mSpanSize positions
        // from the head: with 3 spans and head 10, positions 10 to 12 are first-row and 13 is not.
        if (position - groupHeadIndex < mSpanSize)
            return true;

        return false;
    }

    private boolean isGroupHeadIndex(int position) {
        if (position == 0)
            return true;

        int preGroupId = getGroupId(position - 1);
        int curGroupId = getGroupId(position);

        if (preGroupId != curGroupId)
            return true;

        return false;
    }

    private boolean isLastPositonInGroup(final int position) {
        int nextPosition = position + 1;
        // -1 stands for no next item: if the lookup throws, for instance past the end of the data,
        // this position counts as its group's last.
        int nextGroupId = -1;
        try {
            nextGroupId = getGroupId(nextPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nextGroupId == -1
                || getGroupId(position) != nextGroupId;
    }


    /**
     * 清空头部分组缓存。仅在分组依据存在修改时调用
     */
    public void clearCache() {
        synchronized (mutex) {
            mGroupHeadIndexCache.clear();
        }
    }

    /**
     * 调用{@link GroupListener#extraJudge(int)}
     *
     * @param position
     * @return
     */
    public boolean isExtraJudge(int position) {
        return mGroupListener.extraJudge(position);
    }

    /**
     * 根据当前 position 判断对应的分组是否即将结束，即当前分组最后一行
     *
     * @param position
     * @return
     */
    public boolean isGroupEndingSoon(int position) {
        int first = getGroupId(position);
        int groupHeadIndex = getGroupHeadIndexWithCache(position);
        // Column of this position within its group's rows, counted from the head.
        int indexOfLastSpan = (position - groupHeadIndex) % mSpanSize;
        // First position of the next row: with 4 spans and head 10, position 13 is column 3, so
        // the next row starts at 14; position 14 is column 0 and gives 18.
        int lastSpanFirstPosition = position + (mSpanSize - indexOfLastSpan);
        int second = 0;
        try {
            second = getGroupId(lastSpanFirstPosition);
        } catch (Exception e) {
        }

        // A group id of 0, or a failed lookup that left second at 0, is treated as the group not
        // ending.
        if (second == 0) {
            return false;
        }

        return first != second;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildLayoutPosition(view);
        if (position == RecyclerView.NO_POSITION)
            return;

        //头部会占用 mGroupHeadHeight
        if (isExtraJudge(position)) {
            if (isFirstLineInGroup(position)) {
                outRect.set(0, mGroupHeadHeight, 0, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = parent.getChildAt(i);
            int pos = ((RecyclerView.LayoutParams) childView.getLayoutParams()).getViewAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                continue;

            // Each visible group head gets a strip drawn in the header space reserved above it.
            if (isGroupHeadIndex(pos)) {
                // bottom 除了 parent.getPaddingTop() 还需要加上 childView.getTop()，滚动时 childView 的 top 会发生变化
                int bottom = childView.getTop() + parent.getPaddingTop();
                drawTitleArea(c, left, right, bottom, pos);
            }
        }
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();

        // The pinned header always shows the group name of the first visible item.
        int topChildPosition = gridLayoutManager.findFirstVisibleItemPosition();
        if (topChildPosition == RecyclerView.NO_POSITION)
            return;


        boolean needRestore = false;

        boolean isTimeToPush = isGroupEndingSoon(topChildPosition);

        if (isTimeToPush) {
            RecyclerView.ViewHolder vh =
                    parent.findViewHolderForAdapterPosition(topChildPosition);
            View child = vh.itemView;
            // The child's bottom edge is top plus height: with a 40px header, a child at top -10
            // and height 30 ends at 20, so the canvas shifts up by 20 and the header slides out
            // with the group's last row.
            if (child.getHeight() + child.getTop() < mGroupHeadHeight) {//分组最后一行即将移出顶部时，将头部向上推
                needRestore = true;
                // The canvas state is saved so the shift applies only to this header and is undone
                // below.
                c.save();
                c.translate(
                        0,
                        child.getHeight() + child.getTop() - mGroupHeadHeight
                );
            }
        }

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // bottom 加上 mGroupHeadHeight 以保证有充足的空间在范围内画出矩形
        int bottom = parent.getPaddingTop() + mGroupHeadHeight;

        // Drawn in onDrawOver so it paints on top of the scrolling items.
        drawTitleArea(c, left, right, bottom, topChildPosition);

        if (needRestore) {
            c.restore();
        }
    }

    /**
     * Fills the cache backward from the given position: each uncached position gets its head
     * stored, then the walk jumps to the position before that head, so each earlier group is
     * visited once; it stops at the first cached position or at index 0.
     */
    public void refreshCache(int from) {
        if (from < 0)
            return;

        int index = from;
        while (index > 0) {
            int head = mGroupHeadIndexCache.get(index, FLAG_NO_CACHE);
            if (head == FLAG_NO_CACHE) {
                head = getGroupHeadIndex(index);
                synchronized (mutex) {
                    mGroupHeadIndexCache.put(index, head);
                }
                index = head - 1;
            } else {
                break;
            }
        }
    }

    public void setHeadBgColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    public void setHeadTxtColor(int color) {
        mTextPaint.setColor(color);
    }

    public void setHeadTxtMarginStart(int marginStart) {
        mTxtStartMargin = marginStart;
    }

    public void setHeadTxtSize(float size) {
        mTextPaint.setTextSize(size);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // ascent is negative, so this centers the text: with a 40px header, ascent -12 and descent
        // 4, the offset is 20 - 4 = 16 and the glyph midpoint lands 20px above the bottom. It
        // relies on the header height set in the constructor.
        mTxtBaselineOffset = mGroupHeadHeight / 2.0F + (fontMetrics.descent + fontMetrics.ascent) / 2.0F;

    }

    public void setSpanSizeLookup(GridLayoutManager layoutManager) {
        if (layoutManager == null) {
            throw new InvalidParameterException("layoutManager 不能为 null");
        }
        // Stored span count used by all row math; it stays 0 until this method runs.
        mSpanSize = layoutManager.getSpanCount();
        //GridLayoutManager.SpanSizeLookup 设计上通过 position 取得 spanSize
        //使 group 最后一项的 GridLayoutManager.SpanSize 变大，补齐同一 group 内最后一行
        layoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {

                        int head = groupHeadIndexOf(FloatingGridItemDecoration.this, position);
                        boolean isLast = isLastInGroupOf(FloatingGridItemDecoration.this, position);

                        // The last item of a group takes the spans left in its row: with 4 spans
                        // and head 10, last position 13 (column 3) gets 1, 11 (column 1) gets 3,
                        // and 14 (column 0) gets all 4.
                        if (isLast) {
                            return spanCountOf(
                                    FloatingGridItemDecoration.this)
                                    - (position - head)
                                    % spanCountOf(FloatingGridItemDecoration.this);
                        }

                        return 1;
                    }
                }
        );
    }

    public interface GroupListener {
        /**
         * 分组依据
         *
         * @param position
         * @return 分组 id
         */
        int getGroupId(int position);

        /**
         * 分组名称。仅分组头部可见
         *
         * @param position
         * @return 分组名称
         */
        String getGroupName(int position);

        /**
         * 额外的分组方法
         *
         * @param position
         * @return
         */
        boolean extraJudge(int position);
    }

    /**
     * These static accessors let the span lookup reach this decoration's span count, cached head
     * lookup and last-item test.
     */
    public static int spanCountOf(FloatingGridItemDecoration decoration) {
        return decoration.mSpanSize;
    }

    public static int groupHeadIndexOf(FloatingGridItemDecoration decoration, int position) {
        return decoration.getGroupHeadIndexWithCache(position);
    }

    public static boolean isLastInGroupOf(FloatingGridItemDecoration decoration, int position) {
        return decoration.isLastPositonInGroup(position);
    }

}
