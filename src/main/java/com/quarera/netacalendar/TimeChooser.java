/*
 * Draws a grid of time slots between startTime and endTime, countPerRow per row, and lets a tap
 * pick a run of cellCountPerCourse consecutive slots. initCell builds the Cell list. Each onDraw
 * recomputes the cell width from the view width and repositions the cells. It then layers states
 * onto them (a pending selection map, the two busy lists, then PAST for elapsed days or times) and
 * paints them. onSingleTapUp uses selRange to grow a run from the tapped cell around blocked
 * cells, swaps it with the previous run, reports it through the nested OnTouchListener and
 * redraws. Cell states persist between draws until clean() or a rebuild resets them.
 */
package com.quarera.netacalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class TimeChooser extends View implements View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Receives each completed selection from onSingleTapUp; its type is the nested interface
     * declared below, not View.OnTouchListener.
     */
    private OnTouchListener onTouchListener;
    // 起始时间
    private int startTime = 7;
    // 终止时间
    private int endTime = 24;
    // 一节课时间
    private float timePerCourse = 1.5f;
    // 一节课时间对应的单元格数目（一节课时间 / 单元格时间）
    private int cellCountPerCourse;
    // 单元格时间
    private float intervalTime = 0.5f;
    // 细胞格子高度，在构造函数中将会被转为真实像素
    private float cellHeight = 40;
    // 字体大小
    private float textSize = 22;
    /**
     * Built in the constructor from the default startTime, endTime and intervalTime, and built again
     * by their setters.
     */
    private List<Cell> cellList = new ArrayList<>();
    /**
     * Each map holds "startTime" and "endTime" as "HH:mm"; onDraw marks the cells they cover
     * TEACHER_BUSY unless already SELECT. It must not be null, since onDraw iterates it without a
     * check.
     */
    private List<Map<String, String>> tTimeSectionList = new ArrayList<>();
    /**
     * Same map format as tTimeSectionList; onDraw marks its cells STUDENT_BUSY.
     */
    private List<Map<String, String>> sTimeSectionList = new ArrayList<Map<String, String>>();
    /**
     * A range in the same map format that onDraw applies once as SELECT and then sets to null.
     */
    private Map<String, String> selSectionMap;
    private Context mContext;
    /**
     * The day shown; onDraw compares only its year, month and day with now to decide which cells
     * are PAST. It is stored by reference, so later changes the caller makes to it show at the
     * next draw.
     */
    private Calendar selCalendar = Calendar.getInstance();
    /**
     * Refreshed at the start of every onDraw and read only inside it.
     */
    private Calendar currentCalendar;
    // 两边的跨度，在构造函数中将会被转为真实像素
    private int xSpace = 8;
    // 上下的跨度，在构造函数中将会被转为真实像素
    private int ySpace = 8;
    // 每一行有六个格子
    private short countPerRow = 6;
    /**
     * Stays 0 until the first onDraw derives it from the view width, so cells built before then
     * have zero width.
     */
    private float cellWidth;
    // 角的圆度
    private float roundRadius = 15;
    private TextPaint textPaint;
    private Paint paint;
    /**
     * Fed touch events only while isClickable is true; see onTouch.
     */
    private GestureDetector gestureDetector;
    // 选择的下标范围为selCellRange[0]-selCellRange[1]
    private int[] selCellRange = null;
    // 被占用格子的颜色
    private int colorOccupy = R.color.lightgray;
    // 未被占用格子的颜色
    private int colorFree = R.color.lightbluegreen;
    // 选择格子的颜色
    private int colorSel = R.color.lightbluegreen;
    // 是否响应点击选择
    private boolean isClickable = false;
    /**
     * Height of one text line of textPaint, used to centre the two-line busy labels vertically.
     */
    private float fontHeight;

    /**
     * Converts the dp spacing and cell height to pixels before anything reads them, derives the
     * text size from the pixel cell height, measures the font after the size is set, builds the
     * cells and wires touch handling.
     */
    public TimeChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);

        textPaint = new TextPaint();
        textPaint.setARGB(0xff, 0x00, 0x00, 0x00);
        textPaint.setAntiAlias(true);

        xSpace = dip2px(context, xSpace);
        ySpace = dip2px(context, ySpace);
        cellHeight = dip2px(context, cellHeight);
        //字体大小随格子高度变化
        textSize = cellHeight / 3.5f;
        textPaint.setTextSize(textSize);
        fontHeight = getFontHeight(textPaint);

        // Cells from the defaults: (24 - 7) / 0.5 = 34 cells.
        initCell();
        setTimePerCourse(timePerCourse);
        // With this view as argument the call resolves to View.setOnTouchListener, because the
        // view is a View.OnTouchListener and not the nested interface, so onTouch below receives
        // the raw events.
        setOnTouchListener(this);
        gestureDetector = new GestureDetector(mContext, this);
    }

    /**
     * Rebuilds the cells for the new step, discarding their states; cellCountPerCourse keeps the
     * ratio from the old step until setTimePerCourse runs again.
     */
    public void setIntervalTime(float intervalTime) {
        this.intervalTime = intervalTime;
        initCell();
    }

    /**
     * Call setIntervalTime first; the count is derived from the current interval. 1.5 / 0.5 = 3
     * cells, the count that the constructor sets from the defaults.
     */
    public void setTimePerCourse(float timePerCourse) {
        this.timePerCourse = timePerCourse;
        // The ratio is truncated: 2 hours over a 0.75 step gives 2.67, stored as 2.
        cellCountPerCourse = new Float(timePerCourse / intervalTime).intValue();
    }

    /**
     * Only toggles the flag read in onTouch; super is not called, so View's own clickable state is
     * left unchanged.
     */
    @Override
    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    /**
     * Rebuilds the cells, so every cell starts over as UNSELECT; onMeasure reads startTime
     * directly on the next layout pass.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
        initCell();
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
        initCell();
    }

    public List<Map<String, String>> gettTimeSectionList() {
        return tTimeSectionList;
    }

    public void settTimeSectionList(List<Map<String, String>> tTimeSectionList) {
        this.tTimeSectionList = tTimeSectionList;
    }

    public List<Map<String, String>> getsTimeSectionList() {
        return sTimeSectionList;
    }

    public void setsTimeSectionList(List<Map<String, String>> sTimeSectionList) {
        this.sTimeSectionList = sTimeSectionList;
    }

    public Map<String, String> getSelSectionMap() {
        return selSectionMap;
    }

    public void setSelSectionMap(Map<String, String> selSectionMap) {
        this.selSectionMap = selSectionMap;
    }

    public void setSelCalendar(Calendar calendar) {
        selCalendar = calendar;
    }

    /**
     * Takes the width from the spec as-is and sizes the height to fit every row: rows = ceil(cells
     * / countPerRow), height = rows * cellHeight + (rows + 1) * ySpace, one gap above each row and
     * one below the last. With the default 34 cells that is ceil(34 / 6) = 6 rows and 7 gaps.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float cellCount = (endTime - startTime) / intervalTime;
        short rowCount = (short) Math.ceil(cellCount / countPerRow);
        setMeasuredDimension(width, new Float(cellHeight).intValue() * rowCount + ySpace * (rowCount + 1));
    }

    /**
     * Creates one UNSELECT Cell per interval, numbered from 0, and replaces the old list along
     * with every state in it. Labels advance by index parity: even indices start on the hour and
     * odd ones at half past.
     */
    private void initCell() {
        short cellCount = new Float((endTime - startTime) / intervalTime).shortValue();
        short startHour = new Float(startTime).shortValue();
        cellList.clear();
        for (int i = 0; i < cellCount; i++) {
            // Row is i / countPerRow and column is i % countPerRow, each preceded by a gap, so
            // index 7 sits in row 1, column 1 at x = 2 * xSpace + cellWidth.
            float y = ySpace * ((i / countPerRow) + 1) + (i / countPerRow) * cellHeight;
            float x = xSpace * ((i % countPerRow) + 1) + (i % countPerRow) * cellWidth;
            // With startTime 7, index 3 starts at 3 / 2 + 7 = 8 with minute "30" and ends at 4 / 2
            // + 7 = 9 with minute "00", giving 08:30 and 09:00.
            String cellStartHour = String.valueOf(i / 2 + startHour);
            String cellStartMinute;
            if (i % 2 == 0) {
                cellStartMinute = "00";
            } else {
                cellStartMinute = "30";
            }
            String cellEndHour = String.valueOf((i + 1) / 2 + startHour);
            String endMinute;
            if ((i + 1) % 2 == 0) {
                endMinute = "00";
            } else {
                endMinute = "30";
            }

            // Zero-pads the hour to two digits so labels read "08:30" and split back into hour and
            // minute in onDraw's past check.
            if (cellStartHour.length() == 1) {
                cellStartHour = "0" + cellStartHour;
            }
            if (cellEndHour.length() == 1) {
                cellEndHour = "0" + cellEndHour;
            }
            StringBuffer startTimeSection = new StringBuffer(cellStartHour).append(":").append(cellStartMinute);
            StringBuffer endTimeSection = new StringBuffer(cellEndHour).append(":").append(endMinute);
            StringBuffer timeSection = new StringBuffer();
            timeSection.append(startTimeSection).append("\r\n").append("至").append("\r\n").append(endTimeSection);
            Cell cell = new Cell(i, startTimeSection.toString(), endTimeSection.toString(), x, y, x + cellWidth, y + cellHeight);
            cellList.add(cell);
        }
    }

    /**
     * Clears the lists and the selection map in place, and drops the map so that the next draw
     * marks no selection. That also empties any list a caller passed in through a setter. Every
     * cell is reset to UNSELECT and selCellRange is dropped with them.
     */
    public void clean() {
        if (tTimeSectionList != null) {
            tTimeSectionList.clear();
        }
        if (sTimeSectionList != null) {
            sTimeSectionList.clear();
        }
        if (selSectionMap != null) {
            selSectionMap.clear();
            selSectionMap = null;
        }
        if (cellList != null) {
            for (int i = 0; i < cellList.size(); i++) {
                cellList.get(i).setType(CellType.UNSELECT);
            }
        }
        selCellRange = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Taken per draw, so slots that elapse while the view is shown turn PAST at the next
        // redraw.
        currentCalendar = Calendar.getInstance();

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        //每个格子宽度=(控件宽度-(countPerRow+1)*xSpace)/countPerRow
        cellWidth = (float) (viewWidth - xSpace * (countPerRow + 1)) / (float) countPerRow;

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(getResources().getColor(R.color.lightpink));
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);

        // 按当前宽度重新计算格子位置
        for (Cell cell : cellList) {
            // Same row and column formula as initCell, now with the real cellWidth; onSingleTapUp
            // hit-tests against these bounds.
            float y = ySpace * (cell.index / countPerRow + 1) + (cell.index / countPerRow) * cellHeight;
            float x = xSpace * (cell.index % countPerRow + 1) + (cell.index % countPerRow) * cellWidth;
            cell.setxStart(x);
            cell.setxEnd(cellWidth + x);
            cell.setyStart(y);
            cell.setyEnd(cellHeight + y);
        }

        // 首先标记选中的格子
        if (selSectionMap != null) {
            // Only the indices of the returned cells are used. The map must cover at least one
            // cell, because its first index seeds selCellRange.
            List<Cell> list = splitToCell(selSectionMap.get("startTime"), selSectionMap.get("endTime"));
            for (Cell cell : list) {
                cellList.get(cell.index).setType(CellType.SELECT);
            }

            // selCellRange is rebuilt by selRange from the first selected cell rather than copied
            // from the map. Nulling the map keeps later draws from reapplying it over taps.
            selCellRange = selRange(list.get(0).index);
            selSectionMap = null;
        }
        // Busy marks are never cleared here, so a cell marked by an earlier draw stays busy after
        // its entry leaves the list, until clean() or a rebuild.
        for (Map<String, String> m : tTimeSectionList) {
            List<Cell> list = splitToCell(m.get("startTime"), m.get("endTime"));
            for (Cell cell : list) {
                if (cellList.get(cell.index).getType() != CellType.SELECT) {
                    cellList.get(cell.index).setType(CellType.TEACHER_BUSY);
                }
            }
        }
        // Applied after the teacher list, so a cell covered by both lists ends up STUDENT_BUSY.
        for (Map<String, String> m : sTimeSectionList) {
            List<Cell> list = splitToCell(m.get("startTime"), m.get("endTime"));
            for (Cell cell : list) {
                if (cellList.get(cell.index).getType() != CellType.SELECT) {
                    cellList.get(cell.index).setType(CellType.STUDENT_BUSY);
                }
            }
        }

        // Compares year, then month, then day. A selected day before today turns every cell PAST,
        // overriding SELECT and busy states alike.
        if (selCalendar.get(Calendar.YEAR) < currentCalendar.get(Calendar.YEAR) ||
                (selCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) && selCalendar.get(Calendar.MONTH) < currentCalendar.get(Calendar.MONTH)) ||
                (selCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) && selCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                        && selCalendar.get(Calendar.DAY_OF_MONTH) < currentCalendar.get(Calendar.DAY_OF_MONTH))) {
            for (Cell cell : cellList) {
                cell.setType(CellType.PAST);
            }
        } else if (selCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) && selCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                && selCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH)) {
            // On today only UNSELECT cells are checked. cal keeps today's date and the current
            // seconds, takes the cell's start hour and minute, and the cell turns PAST if that
            // moment is before now: at 09:10 the 09:00 cell is PAST and the 09:30 one is not.
            Calendar cal = Calendar.getInstance();
            for (Cell cell : cellList) {
                if (cell.getType() == CellType.UNSELECT) {
                    String[] hourMinute = cell.getStartTime().split(":");
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute[0]));
                    cal.set(Calendar.MINUTE, Integer.parseInt(hourMinute[1]));
                    if (cal.before(currentCalendar)) {
                        cell.setType(CellType.PAST);
                    }
                }
            }
        }

        // Painting comes last so this frame shows every state change made above.
        paintCell(canvas, cellList);
    }

    /**
     * Maps an "HH:mm" range to the cell indices it covers. Both ends are truncated toward zero:
     * 08:00-09:30 with startTime 7 gives offset 2 and 3 cells. The part of a range before
     * startTime or past endTime has no cells.
     */
    private List<Cell> splitToCell(String timeFrom, String timeTo) {
        List<Cell> list = new ArrayList<>();
        // 结束时间-开始时间/一个cell时间间隔数
        short cellCount = new Float((parseTimeToFloat(timeTo) - parseTimeToFloat(timeFrom)) / intervalTime).shortValue();
        short offset = new Float((parseTimeToFloat(timeFrom) - startTime) / intervalTime).shortValue();
        short startHour = new Float(startTime).shortValue();
        int len = offset + cellCount;
        for (int i = Math.max(offset, 0); i < len && i < cellList.size(); i++) {
            float y = ySpace * ((i / countPerRow) + 1) + (i / countPerRow) * cellHeight;
            float x = xSpace * ((i % countPerRow) + 1) + (i % countPerRow) * cellWidth;
            String cellStartHour = String.valueOf(i / 2 + startHour);
            String cellStartMinute;
            if (i % 2 == 0) {
                cellStartMinute = "00";
            } else {
                cellStartMinute = "30";
            }
            String cellEndHour = String.valueOf((i + 1) / 2 + startHour);
            String endMinute;
            if ((i + 1) % 2 == 0) {
                endMinute = "00";
            } else {
                endMinute = "30";
            }
            StringBuffer startTimeSection = new StringBuffer(cellStartHour).append(":").append(cellStartMinute);
            StringBuffer endTimeSection = new StringBuffer(cellEndHour).append(":").append(endMinute);
            // Returns fresh Cell objects; callers read only their index and use it to change the
            // matching cell in cellList.
            Cell cell = new Cell(i, startTimeSection.toString(), endTimeSection.toString(), x, y, x + cellWidth, y + cellHeight);
            list.add(cell);
        }
        return list;
    }

    /**
     * Draws each cell in three layers: a white rounded base, a fill or outline chosen by type,
     * then its label through a StaticLayout as wide as the cell.
     */
    private void paintCell(Canvas canvas, List<Cell> cells) {
        for (Cell cell : cells) {

            paint.setStyle(Paint.Style.FILL);
            //先画白色底
            paint.setColor(Color.WHITE);

            RectF oval = new RectF(cell.getxStart(), cell.getyStart(), cell.getxEnd(), cell.getyEnd());
            canvas.drawRoundRect(oval, roundRadius, roundRadius, paint);
            //根据格子状态设置显示的文字
            StringBuffer timeSection = new StringBuffer();
            // Busy cells get a two-line label; the other three states show start time, a separator
            // line and end time.
            if (cell.getType() == CellType.TEACHER_BUSY) {
                timeSection.append(" 老师").append("\r\n").append("有课");
            } else if (cell.getType() == CellType.STUDENT_BUSY) {
                timeSection.append(" 学生").append("\r\n").append("有课");
            } else if (cell.getType() == CellType.SELECT) {
                timeSection.append(" " + cell.getStartTime()).append("\r\n");
                timeSection.append("\u4e28");
                timeSection.append("\r\n").append(cell.getEndTime());

            } else if (cell.getType() == CellType.UNSELECT) {
                timeSection.append(" " + cell.getStartTime()).append("\r\n");
                timeSection.append("\u4e28");
                timeSection.append("\r\n").append(cell.getEndTime());
            } else if (cell.getType() == CellType.PAST) {
                timeSection.append(" " + cell.getStartTime()).append("\r\n");
                timeSection.append("\u4e28");
                timeSection.append("\r\n").append(cell.getEndTime());
            }

            // Busy and PAST share the occupied fill plus an outline. SELECT is filled. UNSELECT
            // gets only an outline, so the white base shows inside it. Every branch sets the
            // shared textPaint colour, because it carries over to the next cell.
            if (cell.getType() == CellType.TEACHER_BUSY || cell.getType() == CellType.STUDENT_BUSY || cell.getType() == CellType.PAST) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getResources().getColor(colorOccupy));
                canvas.drawRoundRect(oval, roundRadius, roundRadius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(getResources().getColor(R.color.lightgray5));
                canvas.drawRoundRect(oval, roundRadius, roundRadius, paint);
                textPaint.setColor(getResources().getColor(R.color.white));
            } else if (cell.getType() == CellType.SELECT) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getResources().getColor(colorSel));
                canvas.drawRoundRect(oval, roundRadius, roundRadius, paint);
                textPaint.setColor(getResources().getColor(R.color.white));
            } else if (cell.getType() == CellType.UNSELECT) {
                /**
                 * 1.画一个圆角矩形框，其中cell.getxStart()为矩形的左上角x坐标， cell.getyStart()为矩形左上角y坐标
                 * cell.getxEnd()为矩形右下角x坐标，cell.getyEnd()为矩形右下角y坐标；
                 * roundRadius为圆角的弧度
                 * 2.此处我们要注意设置paint的线条（STROKE）
                 */
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(getResources().getColor(colorFree));
                canvas.drawRoundRect(oval, roundRadius, roundRadius, paint);
                textPaint.setColor(getResources().getColor(R.color.black2));
            }

            // Line breaks come from the "\r\n" in the text; the wrap width is cellWidth truncated
            // to whole pixels.
            StaticLayout layout = new StaticLayout(timeSection, textPaint, new Float(cellWidth).intValue(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
            // save and restore bracket the translate so the next cell starts from untranslated
            // coordinates.
            canvas.save();

            // Two-line busy labels are centred using two font heights, and three-line labels start
            // at the top edge; both are raised 3 px.
            if (cell.getType() == CellType.TEACHER_BUSY || cell.getType() == CellType.STUDENT_BUSY) {
                canvas.translate(cell.getxStart(), cell.getyStart() + (cellHeight - fontHeight * 2) / 2 - 3);
            } else {
                canvas.translate(cell.getxStart(), cell.getyStart() - 3);
            }
            layout.draw(canvas);
            canvas.restore();

        }
    }

    /**
     * Drops any pending selection map before invalidating, so the next onDraw keeps the state the
     * tap just set instead of reapplying the map.
     */
    private void repaint() {
        selSectionMap = null;
        invalidate();
    }

    /**
     * Truncates (dpValue - 0.5) * density toward zero: at density 2, 8 dp gives 15 px and 40 dp
     * gives 79.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dpValue - 0.5f) * scale);
    }

    /**
     * 解析时间字符串“07:30”为float型
     */
    public float parseTimeToFloat(String time) {
        // Hour plus minute / 60, so "08:45" gives 8.75. A string without ':' throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] hourMinute = time.split(":");
        float time1 = Float.parseFloat(hourMinute[0]) + ((float) Float.parseFloat(hourMinute[1]) / (float) 60);
        return time1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When not clickable, every touch is consumed and dropped, so no tap reaches
        // onSingleTapUp.
        return isClickable ? gestureDetector.onTouchEvent(event) : true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true keeps the detector tracking the gesture so it can report onSingleTapUp.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Finds the cell under the tap, updates the selection, reports it if it spans a full course,
     * then redraws. A tap between cells or on a blocked cell changes nothing and does not redraw.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        float xEvent = event.getX();
        float yEvent = event.getY();
        // 遍历所有的点，看落在哪个点内
        for (Cell cell : cellList) {
            if (xEvent >= cell.getxStart() && xEvent <= cell.getxEnd() && yEvent >= cell.getyStart() && yEvent <= cell.getyEnd()) {
                if (cell.getType() == CellType.SELECT) {
                    // Tapping a selected cell clears the whole stored range, which is then
                    // reported no more.
                    for (int i = selCellRange[0]; i <= selCellRange[1]; i++) {
                        cellList.get(i).setType(CellType.UNSELECT);
                    }
                    selCellRange = null;
                } else {
                    if (cell.getType() == CellType.STUDENT_BUSY || cell.getType() == CellType.TEACHER_BUSY || cell.getType() == CellType.PAST) {
                        // Blocked cells cannot start a selection; break leaves the loop without
                        // repainting or notifying.
                        break;
                    }
                    if (selCellRange == null) {
                        // 第一次点击先创建起始选中范围并判断是否有时间重叠
                        selCellRange = selRange(cell.index);
                        // The run is marked only if it spans cellCountPerCourse cells. A shorter
                        // run is still stored in selCellRange without being marked, so the next
                        // tap takes the replacing branch.
                        if (selCellRange[1] - selCellRange[0] >= cellCountPerCourse - 1) {
                            for (int i = selCellRange[0]; i <= selCellRange[1]; i++) {
                                cellList.get(i).setType(CellType.SELECT);
                            }
                        }
                    } else {
                        // 表示已经选择了范围
                        int[] temp = selCellRange;
                        selCellRange = selRange(cell.index);
                        // A new run too short for a course is discarded and the old one restored,
                        // so tapping a narrow gap between busy cells keeps the current selection.
                        if (selCellRange[1] - selCellRange[0] >= cellCountPerCourse - 1) {
                            // 先解除上一个的选中
                            for (int i = temp[0]; i <= temp[1]; i++) {
                                cellList.get(i).setType(CellType.UNSELECT);
                            }
                            // 再选择新的
                            for (int i = selCellRange[0]; i <= selCellRange[1]; i++) {
                                cellList.get(i).setType(CellType.SELECT);
                            }
                        } else {
                            selCellRange = temp;
                        }
                    }
                }
                // The date argument is always null. With startTime 7 and 3 cells per course, a tap
                // on free index 5 selects cells 5 to 7 and reports 09:30 and 11:00.
                if (onTouchListener != null && selCellRange != null) {
                    if (selCellRange[1] - selCellRange[0] >= cellCountPerCourse - 1) {
                        onTouchListener.onClick(null, cellList.get(selCellRange[0]).getStartTime(), cellList.get(selCellRange[1]).getEndTime());
                    }
                }
                repaint();
                break;
            }
        }
        return true;
    }

    /**
     * Finds up to cellCountPerCourse free cells around index. It first extends right from index,
     * stopping at a blocked cell or the list end, then extends left until the run reaches the
     * course length. The result can be shorter when both sides are blocked, so callers check its
     * length. With 3 cells per course and 34 cells, index 33 gives [31, 33]; if index 6 is busy,
     * index 5 gives [3, 5].
     */
    private int[] selRange(int index) {
        int maxSelIndex = index, minSelIndex = index;

        // 向右遍历找到符合条件的索引，也就是选择区间的终点
        for (int i = index, len = index + cellCountPerCourse, len2 = cellList.size(); i < len && i < len2; i++) {
            // SELECT and UNSELECT both count as free, so a new run may extend across the current
            // selection.
            if (cellList.get(i).getType() == CellType.TEACHER_BUSY || cellList.get(i).getType() == CellType.STUDENT_BUSY ||
                    cellList.get(i).getType() == CellType.PAST) {
                break;
            }
            maxSelIndex = i;
        }

        // 向左遍历补足剩余的格子，也就是选择区间的起点
        for (int i = index - 1, len = index - (cellCountPerCourse - (maxSelIndex - index)); i != -1 && i > len; i--) {
            if (cellList.get(i).getType() == CellType.TEACHER_BUSY || cellList.get(i).getType() == CellType.STUDENT_BUSY
                    || cellList.get(i).getType() == CellType.PAST) {
                break;
            }
            minSelIndex = i;
        }
        return new int[]{minSelIndex, maxSelIndex};
    }

    private float getFontHeight(TextPaint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();

        // 文字高度
        float mFontHeight = (float) Math.ceil(fm.descent - fm.ascent);
        return mFontHeight;
    }

    /**
     * One slot: its index in cellList, its "HH:mm" start and end labels, its rectangle in view
     * pixels and its state; both constructors start it as UNSELECT.
     */
    class Cell {
        private CellType type;
        private int index;
        private String startTime;
        private String endTime;
        private float xStart;
        private float xEnd;
        private float yStart;
        private float yEnd;

        public Cell() {
            this.type = CellType.UNSELECT;
        }

        public Cell(int index, String startTime, String endTime, float xStart, float yStart, float xEnd, float yEnd) {
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
            this.xStart = xStart;
            this.xEnd = xEnd;
            this.yStart = yStart;
            this.yEnd = yEnd;
            this.type = CellType.UNSELECT;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public float getxStart() {
            return xStart;
        }

        public void setxStart(float xStart) {
            this.xStart = xStart;
        }

        public float getxEnd() {
            return xEnd;
        }

        public void setxEnd(float xEnd) {
            this.xEnd = xEnd;
        }

        public float getyStart() {
            return yStart;
        }

        public void setyStart(float yStart) {
            this.yStart = yStart;
        }

        public float getyEnd() {
            return yEnd;
        }

        public void setyEnd(float yEnd) {
            this.yEnd = yEnd;
        }

        public CellType getType() {
            return type;
        }

        public void setType(CellType type) {
            this.type = type;
        }
    }

    /**
     * TEACHER_BUSY, STUDENT_BUSY and PAST block taps and selRange; SELECT and UNSELECT are free.
     */
    enum CellType {
        SELECT, UNSELECT, TEACHER_BUSY, STUDENT_BUSY, PAST;
    }

    /**
     * Sets only the selection callback, not View's touch listener; with null, onSingleTapUp skips
     * reporting.
     */
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    /**
     * Receives the chosen run as the first cell's start label and the last cell's end label.
     */
    public interface OnTouchListener {
        public <T> void onClick(String date, String selTime, String eTime);
    }

}
