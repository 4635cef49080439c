/*
 * Shows an SVG image in a web page and adds pinch zoom and one-finger panning by rewriting the
 * image's CSS transform through injected JavaScript. setSVGpathName builds a page holding an img
 * element with id img_svg. The touch listener previews each move by calling evaluateJavascript
 * with a scale and translate, then commits the values into scale, offsetX and offsetY when fingers
 * lift or the gesture is cancelled. The web view's own zoom is turned off so it does not compete
 * with this. The listener returns false, so the web view still receives every event.
 */
package valsazo.android.gtma.components.a_control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebSettings;

import valsazo.android.gtma.lib.util.GTLog;

/**
 * @Title 基于腾讯TBS内核的SVG图片浏览器
 * @Description 支持双指缩放与单指拖动图片
 */


@SuppressLint("ClickableViewAccessibility") public class TGTSVGViewer extends GTWebViewTBS {
	/**
	 * Committed zoom factor, changed only when a pinch ends.
	 */
	private double scale = 1;
	/**
	 * Committed pan offset in CSS pixels, changed only when a one-finger drag ends.
	 */
	private float offsetX;
	private float offsetY;
	private float downX;
	private float downY;
	/**
	 * Positions of both fingers at the moment the second finger touched down.
	 */
	private float startX1, startY1, startX2, startY2;
	private float curX1, curY1, curX2, curY2;
	private float oldDistance = 0, newDistance = 0;
	/**
	 * True only between a one-finger down and its release or cancel; cleared whenever two fingers
	 * are down, so a drag does not resume after a pinch.
	 */
	private boolean dragging = false;

	public TGTSVGViewer(Context context) {
		this(context, null);
	}
	
	public TGTSVGViewer(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}
	
	public TGTSVGViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupTouchListener();
	}
	
	@SuppressLint("ClickableViewAccessibility") 
	private void setupTouchListener() {
		WebSettings webSettings = this.getSettings();
		webSettings.setBuiltInZoomControls(false);//关闭内置缩放机制
		webSettings.setSupportZoom(false);//不支持缩放
		webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
		
		setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("ClickableViewAccessibility") 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 手动请求父视图不要拦截任何触摸事件
			    v.getParent().requestDisallowInterceptTouchEvent(true);
				
				// Child views' parents are told not to intercept, so scrolling containers do not
				// take over the gesture.
				if(event.getPointerCount() == 2){//两点触摸，第二点开始的滑动不做移动处理
					dragging = false;
					switch (event.getAction()) {  
	                // getAction keeps the pointer index bits, so this value matches the second
	                // finger going down; zeroing the distances keeps a lift without any move from
	                // changing scale.
	                case MotionEvent.ACTION_POINTER_2_DOWN:		//第二根手指按下
	            		startX1 = event.getX(0);
	            		startY1 = event.getY(0);
	            		startX2 = event.getX(1);
	            		startY2 = event.getY(1);
	            		oldDistance = newDistance = 0;
					 break;
	                case MotionEvent.ACTION_MOVE:		
	        			curX1 = event.getX(0);
	        			curY1 = event.getY(0);
	        			curX2 = event.getX(1);
	        			curY2 = event.getY(1);
	        			//计算触摸点距离
	        			oldDistance = (float) Math.sqrt(Math.pow(startX2 - startX1, 2)+ Math.pow(startY2 - startY1, 2));
	        			newDistance = (float) Math.sqrt(Math.pow(curX2 - curX1, 2)
	        							+ Math.pow(curY2 - curY1, 2));
	            		// A change of 10 px or less in finger distance is ignored. Starting at 200
	            		// px apart and moving to 300 previews scale + 100/200, which is 1.5 from
	            		// 1, and moving to 150 previews 1 - 50/200, which is 0.75, translated by
	            		// the last committed offsets.
	            		if (oldDistance - newDistance >= 10) {// 缩小的标准
	            			String js_resize = "function SX(x, y){"
	            					+ "var img = document.getElementById(\"img_svg\");"
	            					+ "img.style.transform = \"scale(" + (scale - (oldDistance-newDistance)/oldDistance)
	            					+ ") translate(\" + x +\", \" + y +\")\";"
	            					+ "}"
	            					+ "SX(\"" + offsetX + "px\", \"" + offsetY + "px\");";
	            			evaluateJavascript("javascript:" + js_resize, null);
	            		} else
	            		if(newDistance - oldDistance >= 10) {// 放大
	            			String js_resize = "function FD(x, y){"
	            					+ "var img = document.getElementById(\"img_svg\");"
	            					+ "img.style.transform = \"scale(" + (scale + (newDistance-oldDistance)/oldDistance)
	            					+ ") translate(\" + x +\", \" + y +\")\";"
	            					+ "}"
	            					+ "FD(\"" + offsetX + "px\", \"" + offsetY + "px\");";
	            			evaluateJavascript("javascript:" + js_resize, null);
	            		}
	                 break;
	                
	                case MotionEvent.ACTION_POINTER_UP:		//手指抬起
	                case MotionEvent.ACTION_POINTER_2_UP:
	                	// Commits the same change that the last move previewed, using the
	                	// distances stored during that move.
	                	if (oldDistance - newDistance >= 10) {
	                		scale -= (oldDistance - newDistance)/oldDistance;
	                	}else if (newDistance - oldDistance >= 10) {
	                		scale += (newDistance - oldDistance)/oldDistance;
	                	}
	                 break;
	                case MotionEvent.ACTION_CANCEL:
	                	GTLog.write("a_dzgg", "ACTION_CANCEL_2");
		            	// A cancelled pinch commits the last preview in the same way as a lift.
		            	if (oldDistance - newDistance >= 10) {
	                		scale -= (oldDistance - newDistance)/oldDistance;
	                	}else if (newDistance - oldDistance >= 10) {
	                		scale += (newDistance - oldDistance)/oldDistance;
	                	}
	                 break;  
			             case MotionEvent.ACTION_UP:  
			            	 if (oldDistance - newDistance >= 10) {
		                		scale -= (oldDistance - newDistance)/oldDistance;
		                	}else if (newDistance - oldDistance >= 10) {
		                		scale += (newDistance - oldDistance)/oldDistance;
		                	}
			              break;  
				         default:  
				              break;
	            }
				}else
					if(event.getPointerCount() == 1){
					// 单指移动
					float x = event.getX();
					float y = event.getY();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN://第一根手指压下
						downX = event.getX();
						downY = event.getY();
						dragging = true;
						break;
					case MotionEvent.ACTION_MOVE:
						if (!dragging) { 
							break;
						}

						// Finger travel is damped to 30 percent, so a 100 px drag right previews a
						// 30 px translate; offsets stay unchanged until release, so each move is
						// measured from this gesture's downX.
						double dx = (x - downX)*0.3;
						double dy = (y - downY)*0.3;
						String js_move = "function move(x, y){"
								+ "var img = document.getElementById(\"img_svg\");"
								+ "img.style.transform = \"scale(" + scale +") translate(\" + x +\", \" + y +\") \";"
								+ "}"
								+ "move(\"" + (offsetX + dx) + "px\", \"" + (offsetY + dy) + "px\");";
						evaluateJavascript("javascript:" + js_move, null);
						break;
						
					case MotionEvent.ACTION_CANCEL:
						if (!dragging) {
							break;
						}
						// Commits the damped drag so the next gesture starts from the new
						// position.
						offsetX += (x - downX)*0.3;
						offsetY += (y - downY)*0.3;
						dragging = false;
						break;
					case MotionEvent.ACTION_UP:
						if (!dragging) {
							break;
						}
						offsetX += (x - downX)*0.3;
						offsetY += (y - downY)*0.3;
						dragging = false;
						break;
					default:
						break;
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * @name 设置SVG图片的路径
	 * @func 生成包含该图片元素的网页并加载
	 */
	public void setSVGpathName(String svgName) {
		// The transition makes each transform change animate over one second; the wrapper div and
		// the image both fill the view and hide overflow, so a zoomed image is clipped rather than
		// scrolled.
		String data = "";
		data += "<html><head>"
				+ "<style>img{transition:all 1s linear;}</style>"
				+ "</head>";
		data += "<body>"
				+ "<div style=\"overflow:hidden;position:absolute;width:100%;height:100%\">";
		// The id img_svg must match the element that the zoom and pan scripts look up.
		data += "<img id=\"img_svg\" src=\"" +svgName + "\" style=\"overflow:hidden;position:absolute;width:100%;height:100%\"/>";
		   
	   data += "</div></body>";
	   data += "</html>";
		loadData(data);
	}
}
