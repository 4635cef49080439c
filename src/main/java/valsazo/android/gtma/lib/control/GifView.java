/*
 * Plays a Movie scaled to fit and centred in the view. onMeasure computes the scale and the scaled
 * size, and onLayout centres that size. onDraw draws the frame for movieTime and then posts the
 * next frame while the view is visible and not paused, so drawing drives its own animation loop.
 * The visibility, window and screen callbacks update the visible flag, which stops the loop while
 * the view is hidden and restarts it when it is shown.
 */
package valsazo.android.gtma.lib.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    private float movieX;
    private float movieY;
    private int scaledWidth;
    private int scaledHeight;
    private Movie movie;
    private long movieStartTime;
    private int movieTime = 0;
    private float scale;
    private int movieResId;
    private boolean visible = true;
    private volatile boolean paused = false;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	// The view renders on a software layer so that Movie can draw into its canvas.
    	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(movieTime);
        canvas.save();
        canvas.scale(scale, scale);
        // Positions are divided by scale because the canvas is already scaled: movieY 100 at scale
        // 2 draws at 50 in movie units, which is 100 on screen.
        movie.draw(canvas, movieX / scale, movieY / scale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        if (visible) {
            postInvalidateOnAnimation();
        }
    }

    private void updateMovieTime() {
        long now = SystemClock.uptimeMillis();
        if (movieStartTime == 0L) {
            movieStartTime = now;
        }
        int dur = movie.duration();
        // A zero duration becomes 1000 ms so that the modulo below never divides by zero.
        if (dur == 0) {
            dur = 1000;
        }
        // Example: a duration of 1200 ms with 2500 ms elapsed gives frame time 100.
        movieTime = (int) ((now - movieStartTime) % dur);
    }

    public Movie getMovie() {
        return movie;
    }

    public boolean isPaused() {
        return paused;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            // While paused, the stored frame is redrawn and no redraw is scheduled, so the loop
            // stays stopped until setPaused(false) invalidates the view.
            if (!paused) {
                updateMovieTime();
                drawFrame(canvas);
                scheduleRedraw();
            } else {
                drawFrame(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the scaled movie; a 400x200 movie in a 400x400 view gets movieY 100.
        movieX = (this.getWidth() - scaledWidth) / 2f;
        movieY = (this.getHeight() - scaledHeight) / 2f;
        visible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            final int movieWidth = movie.width();
            final int movieHeight = movie.height();
            final int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
            // fit the movie into the available size, keeping its aspect ratio
            if (movieWidth / (float) movieHeight > maximumWidth / (float) maximumHeight) {
                // Example: a 200x100 movie offered 400x400 has ratio 2 > 1, so it is bound by
                // width: scale 2, size 400x200.
                scale = maximumWidth / (float) movieWidth;
                scaledWidth = maximumWidth;
                scaledHeight = (int) (movieHeight * scale);
            } else {
                scale = maximumHeight / (float) movieHeight;
                scaledHeight = maximumHeight;
                scaledWidth = (int) (movieWidth * scale);
            }
            Log.d("GifView", "Width:" + scaledWidth + " Height:" + scaledHeight);
            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            setMeasuredDimension(this.getSuggestedMinimumWidth(), this.getSuggestedMinimumHeight());
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        scheduleRedraw();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible restarts the loop. The clock kept running meanwhile, so the animation
        // resumes at the current time and not where it stopped.
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }

    public void setMovie(final Movie movie) {
        this.movie = movie;
        // Layout runs again so that the scale and centring follow the new movie's size.
        requestLayout();
    }

    public void setMovieResource(final int movieResId) {
        this.movieResId = movieResId;
        InputStream is = getResources().openRawResource(this.movieResId);
        try {
            this.movie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.w("GifView", "Could not close movie resource stream", e);
            }
        }
        requestLayout();
    }

    /**
     * This has a lasting effect only while paused; otherwise the next onDraw recomputes movieTime
     * from the clock.
     */
    public void setMovieTime(final int time) {
        movieTime = time;
        invalidate();
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Moves the start time back by movieTime so playback continues from the current frame:
            // at frame 300, the start is set 300 ms before now.
            movieStartTime = SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }
}
