/*
 * Whiteboard stroke or shape item that keeps its Path and raw input points unmoved and places them
 * through the item location. The touch listener grows it with addPoint and updatePath, and
 * editFrom rebuilds it from a received diagram through shapePath. Each updatePath goes through
 * updateBaseline, which recomputes bounds and pivot; hit testing and drawing rely on them.
 */
package com.prilalio.doodle.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.gson.JsonArray;
import com.prilalio.doodle.bean.vector.BoardDiagram;
import com.prilalio.doodle.utils.TransUtil;
import com.prilalio.doodle.view.core.IDoodle;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔迹或图形图元; 路径保存在涂鸦坐标中, 移动时只改变位置
 */
public class DoodlePath extends DoodleRotatableItemBase {
    /**
     * Reused for every draw and reset at its start.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Raw points without the location offset; hitPath shifts the touch point into this space.
     */
    private final List<PointF> mPoints = new ArrayList<>();
    private Path mPath = new Path();
    private final RectF mBoundsF = new RectF();
    private PointF mOffset;

    public DoodlePath(String id, IDoodle doodle) {
        // Starts unrotated at location (0, 0).
        super(doodle, 0, 0, 0);
        setId(id);
    }

    public void updatePath(Path path) {
        // Keeps the caller's Path object itself; the listener keeps changing it and calls this
        // again so the bounds follow.
        mPath = path;
        updateBaseline(true);
    }

    public Path getPath() {
        return mPath;
    }

    public void addPoint(float x, float y) {
        mPoints.add(new PointF(x, y));
    }

    /**
     * 笔迹的点, 涂鸦坐标(不含移动)
     */
    public List<PointF> getPoint() {
        return mPoints;
    }

    public void setOffset(PointF offset) {
        mOffset = offset;
    }

    public PointF getOffset() {
        return mOffset;
    }

    /**
     * 重新计算边界; refresh 时重绘
     */
    public void updateBaseline(boolean refresh) {
        // Pivot sits at location plus the bounds centre: bounds (0, 0)–(100, 40) at location (10,
        // 5) give pivot (60, 25).
        resetBounds(getBounds());
        PointF loc = getLocation();
        setPivotX(loc.x + getBounds().exactCenterX());
        setPivotY(loc.y + getBounds().exactCenterY());
        resetBoundsScaled(getBounds());
        if (refresh) {
            refresh();
        }
    }

    /**
     * 按图形矢量生成路径; 类型未知或尺寸无效时返回 false
     */
    public boolean editFrom(DoodleView view, BoardDiagram diagram) {
        DoodleShape shape = DoodleShape.fromKind(diagram.getKind());
        // An unknown kind or null view returns false before anything is changed.
        if (shape == null || view == null) {
            return false;
        }
        setShape(shape);
        // Size is rescaled only when both values are positive; otherwise the current size stays.
        if (diagram.getPixel() > 0 && diagram.getPs() > 0) {
            setSize(view.mDefaultWBWidth * diagram.getPixel() / diagram.getPs());
        }
        float left = TransUtil.x2px(view, diagram.getX());
        float top = TransUtil.y2px(view, diagram.getY());
        float right = left + TransUtil.width2px(view, diagram.getW());
        float bottom = top + TransUtil.height2px(view, diagram.getH());
        List<PointF> points = new ArrayList<>();
        if (diagram.getPoints() != null) {
            for (JsonArray p : diagram.getPoints()) {
                // Entries with fewer than two coordinates are skipped.
                if (p != null && p.size() >= 2) {
                    points.add(new PointF(TransUtil.x2px(view, p.get(0).getAsFloat()), TransUtil.y2px(view, p.get(1).getAsFloat())));
                }
            }
        }
        Path path = shapePath(shape, left, top, right, bottom, points);
        // A null path leaves the stored points and path untouched.
        if (path == null) {
            return false;
        }
        mPoints.clear();
        mPoints.addAll(points);
        // Received coordinates are absolute, so the location returns to the origin.
        setLocation(0, 0, false);
        updatePath(path);
        return true;
    }

    /**
     * 图形的路径; 直线/箭头取起止点, 三角形与菱形取顶点, 其余取外接矩形
     */
    public static Path shapePath(DoodleShape shape, float left, float top, float right, float bottom, List<PointF> points) {
        Path path = new Path();
        // Normalised rectangle used by the boxed shapes.
        RectF rect = new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
        switch (shape) {
            case LINE:
            case ARROW: {
                // With fewer than two points, a line runs corner to corner of the given box.
                PointF a = points.size() >= 2 ? points.get(0) : new PointF(left, top);
                PointF b = points.size() >= 2 ? points.get(1) : new PointF(right, bottom);
                path.moveTo(a.x, a.y);
                path.lineTo(b.x, b.y);
                if (shape == DoodleShape.ARROW) {
                    double angle = Math.atan2(b.y - a.y, b.x - a.x);
                    // Barb length is a sixth of the shaft, at least 12: a shaft of 120 gives 20, a
                    // shaft of 30 gives 12.
                    float len = (float) Math.max(12, Math.hypot(b.x - a.x, b.y - a.y) / 6);
                    for (int side = -1; side <= 1; side += 2) {
                        // Two barbs at π/7 either side of the reversed shaft direction.
                        double t = angle + Math.PI + side * Math.PI / 7;
                        path.moveTo(b.x, b.y);
                        path.lineTo(b.x + (float) (len * Math.cos(t)), b.y + (float) (len * Math.sin(t)));
                    }
                }
                return path;
            }
            case HOLLOW_RECT:
                path.addRect(rect, Path.Direction.CW);
                return path;
            case HOLLOW_CIRCLE:
            case ELLIPSE:
                path.addOval(rect, Path.Direction.CW);
                return path;
            case TRIANGLE:
            case RHOMBUS: {
                int n = shape == DoodleShape.TRIANGLE ? 3 : 4;
                // Too few points refills the caller's list in place with computed vertices.
                if (points.size() < n) {
                    points.clear();
                    points.addAll(vertices(shape, rect));
                }
                path.moveTo(points.get(0).x, points.get(0).y);
                for (int i = 1; i < n; i++) {
                    path.lineTo(points.get(i).x, points.get(i).y);
                }
                path.close();
                return path;
            }
            default:
                // Returns null for any other shape.
                return null;
        }
    }

    /**
     * 三角形: 上中、右下、左下; 菱形: 上中、右中、下中、左中
     */
    public static List<PointF> vertices(DoodleShape shape, RectF r) {
        List<PointF> list = new ArrayList<>();
        if (shape == DoodleShape.TRIANGLE) {
            list.add(new PointF(r.centerX(), r.top));
            list.add(new PointF(r.right, r.bottom));
            list.add(new PointF(r.left, r.bottom));
        } else if (shape == DoodleShape.RHOMBUS) {
            list.add(new PointF(r.centerX(), r.top));
            list.add(new PointF(r.right, r.centerY()));
            list.add(new PointF(r.centerX(), r.bottom));
            list.add(new PointF(r.left, r.centerY()));
        } else {
            // Other shapes get only the top-left and bottom-right corners.
            list.add(new PointF(r.left, r.top));
            list.add(new PointF(r.right, r.bottom));
        }
        return list;
    }

    /**
     * 点(涂鸦坐标)是否落在笔迹上, radius 为容差
     */
    public boolean hitPath(float x, float y, float radius) {
        float lx = x - getLocation().x;
        float ly = y - getLocation().y;
        // Tolerance grows by half the stroke width.
        float r = radius + getSize() / 2;
        // Hand-writing is tested per segment; shapes and one-point strokes hit anywhere in their
        // padded bounding box, interior included.
        if (mPoints.size() >= 2 && getShape() == DoodleShape.HAND_WRITE) {
            for (int i = 1; i < mPoints.size(); i++) {
                if (distToSegment(lx, ly, mPoints.get(i - 1), mPoints.get(i)) <= r) {
                    return true;
                }
            }
            return false;
        }
        mPath.computeBounds(mBoundsF, true);
        RectF area = new RectF(mBoundsF);
        area.inset(-r, -r);
        return area.contains(lx, ly);
    }

    private static float distToSegment(float x, float y, PointF a, PointF b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float len2 = dx * dx + dy * dy;
        // The projection is clamped to the segment, and a zero-length segment uses a: for a (0,
        // 0), b (10, 0) and point (15, 3), t is clamped to 1, giving distance √34 ≈ 5.83.
        float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len2));
        return (float) Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy));
    }

    @Override
    protected void resetBounds(Rect rect) {
        if (mPath == null) {
            // 父类构造时路径尚未创建
            rect.setEmpty();
            return;
        }
        mPath.computeBounds(mBoundsF, true);
        // Pads by half the stroke, rounded: size 5 gives pad 3.
        int pad = (int) (getSize() / 2 + 0.5f);
        rect.set((int) mBoundsF.left - pad, (int) mBoundsF.top - pad, (int) mBoundsF.right + pad, (int) mBoundsF.bottom + pad);
    }

    @Override
    protected void doDraw(Canvas canvas) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // Colour, shape and pen configure the paint in that order, so later ones override earlier
        // ones; stroke width is set afterwards and wins.
        if (getColor() != null) {
            getColor().config(this, mPaint);
        }
        if (getShape() != null) {
            getShape().config(this, mPaint);
        }
        if (getPen() != null) {
            getPen().config(this, mPaint);
        }
        mPaint.setStrokeWidth(getSize());
        // Alpha is applied only when positive.
        if (getAlphas() > 0) {
            mPaint.setAlpha(getAlphas());
        }
        canvas.drawPath(mPath, mPaint);
    }
}
