/*
 * Shows TriDBrowser content on a translucent OpenGL ES 2.0 surface and feeds it touch and
 * accelerometer input. The constructor builds the browser, installs the config chooser, the
 * context factory and an EventRenderer, then registers the accelerometer listener. Touch handling
 * on the UI thread packs coordinates into ints and queues pointer events in the renderer. The GL
 * thread's onDrawFrame draws a frame and then drains that queue into browser.handleEvent.
 * Accelerometer readings bypass the queue and reach the browser as text through sendNotification,
 * and if the browser cannot be built, renderer stays null and the lifecycle and touch methods
 * return at once.
 */
package com.zenvedex.tridad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class TriDContentsView extends GLSurfaceView {

	//////////////////////////////////////////////////////////////////////////
	/** 콘텐츠 브라우저 */
	private TriDBrowser browser;
	/** 랜더러 */
	private EventRenderer renderer;
    /** 손가락 Id */
    private int pointerId;
    /** 핀치 거리 */
    private float pinchDistance;
    /** 핀치 거리 저장 */
    private float prevPinchDistance;
    /** 핀치 여부 */
    private boolean pinching;
	/** 포인터 위치 변경을 위한 위치 관리자 */
	private HashMap<Integer, Integer> pointerPositions;
	/** 센서 관리자 */
	private SensorManager sensorManager;
	/** 가속계 센서 관리 */
	private AccelerationListener sensorListener;
	/** 가속계 */
	private Sensor accelerometer;
    /** 마지막 센서 감지 */
	private long lastSensorTime = -1;
	/** 가속계 값 저장 */
	private float lastAccelX = 0;
	private float lastAccelY = 0;
	private float lastAccelZ = 0;

	private static String TAG = "TriDContentsView";
	/** 디버그 할지 */
	private boolean debug = false;
	//////////////////////////////////////////////////////////////////////////

	/** 어플리케이션 시작 클래스
	 * @param context 현재 컨텍스트
	 * @param settings 어드 설정
	 * @param strWriteablePath 쓰기 가능 경로
	 */
	public TriDContentsView(Context context, AdSettings settings, String strWriteablePath, boolean isGPR) {
		super(context);
        // Every Throwable, Errors included, is logged and swallowed here, so a failed build leaves
        // browser null instead of failing the view's construction.
        try {
			if(isGPR){
				// With isGPR the caller's path is ignored and the app's private files directory is
				// used instead.
				strWriteablePath = context.getFilesDir().getAbsolutePath();
			}
        	this.browser = new TriDBrowser(this.getContext(), settings, strWriteablePath, isGPR);
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.e("error", "TriDContentsView - error on TriDContentsView [1].");
        } catch (StackOverflowError e) {
        	Log.e("error", "TriDContentsView - error on TriDContentsView [2]." + e);
        } catch (Error e) {
        	Log.e("error", "TriDContentsView - error on TriDContentsView [3]." + e);
        } catch (Throwable e) {
        	Log.e("error", "TriDContentsView - error on TriDContentsView [4].");
        }
        if(this.browser == null) {
        	// 렌더러 없이 표면 콜백이 GL 스레드를 찾지 않도록 해제
        	getHolder().removeCallback(this);
        	// Returning here leaves renderer, the sensor fields and pointerPositions null;
        	// onPause, onResume and onTouchEvent check renderer for null and do nothing in that
        	// case.
        	return;
        }
		
        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 포인터 및 센서 초기화
        
        sensorManager = null;
        sensorListener = null;
        accelerometer = null;
        
		// -1 marks no primary pointer and no pinch baseline; ACTION_DOWN and ACTION_POINTER_DOWN
		// set real values.
		pointerId = -1;
		prevPinchDistance = -1;
		pinchDistance = -1;
        pinching = false;
        pointerPositions = new HashMap<Integer, Integer>();
        
        //////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 그리기 설정
        
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// The factory holds the browser so it can report when the GL context is created or
		// destroyed.
		setEGLContextFactory(new ContextFactory(this.browser));
		this.setEGLConfigChooser(new ConfigChooser());
		
		// 렌더러
		renderer = new EventRenderer(this.browser);
		// setRenderer starts the GL thread, so the context factory and config chooser must already
		// be set; GLSurfaceView rejects them after this call.
		this.setRenderer(renderer);
		
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 가속계 설정
        
		sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new AccelerationListener();
		// The listener is removed in onPause and added again in onResume, which also checks that a
		// default accelerometer was found.
		sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
 	}
	
	/** 포인터 정보 패킹 처리
	 * @param x X축 값
	 * @param y Y축 값
	 * @return 패킹 값
	 */
	private static int packPoint(short x, short y) {
		// x fills the low 16 bits and y the high 16 bits. Both were already cut to a short by the
		// caller, so coordinates above 32767 wrap; for x=100, y=200 the result is 200*65536+100 =
		// 13107300.
		return (x & 0xFFFF) | ((y & 0xFFFF) << 16 );
	}
	
	//////////////////////////////////////////////////////////////////////////

	/** 어플리케이션으로 이동
	 * @param strURL 주소
	 */
	public final void goToApp(String strURL) {
		
		// A null URL is ignored. The browser is always called with null as its second argument,
		// and any failure is logged and swallowed.
		if(strURL == null) return;
		
		try {
			if(debug) Log.d("log", "goToApp - " + strURL + ", " + null);
			this.browser.goToApp(strURL, null);
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.e("error", "TriDContentsView - error on goToApp [1].");
        	return;
        } catch (StackOverflowError e) {
        	Log.e("error", "TriDContentsView - error on goToApp [2]." + e);
        	return;
        } catch (Error e) {
        	Log.e("error", "TriDContentsView - error on goToApp [3]." + e);
        	return;
        } catch (Throwable e) {
        	Log.e("error", "TriDContentsView - error on goToApp [4].");
        	return;
        }
	}
	
	/** 브라우저에 호출 문자열 발송
	 * @param strMessagePrefix 발송될 문자열 프리픽스
	 * @param strMessage 발송될 문자열
	 */
	public final void sendNotification(String strMessagePrefix, String strMessage) {

		try {
			// Any failure in the browser is logged and dropped. Accelerometer readings also take
			// this path, straight from the sensor callback rather than through the renderer's
			// event queue.
			this.browser.notifyMessage(strMessagePrefix, strMessage);
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.e("error", "TriDContentsView - error on notify [1].");
        	return;
        } catch (StackOverflowError e) {
        	Log.e("error", "TriDContentsView - error on notify [2]." + e);
        	return;
        } catch (Error e) {
        	Log.e("error", "TriDContentsView - error on notify [3]." + e);
        	return;
        } catch (Throwable e) {
        	Log.e("error", "TriDContentsView - error on notify [4].");
        	return;
        }
	}
	
	//////////////////////////////////////////////////////////////////////////

	@Override
	public void onPause() {
		// The GL thread is started only by setRenderer, which the constructor skips when the
		// browser fails, so the super calls are skipped as well. The browser's paused flag is not
		// set here but in ContextFactory.destroyContext.
		if(this.renderer == null) return;
		super.onPause();
		if(this.sensorManager!= null && this.sensorListener != null) {
			this.sensorManager.unregisterListener(this.sensorListener);
		}
		if(debug) Log.d("log", "onPause");
	}
	
	@Override
	public void onResume() {
		if(this.renderer == null) return;
		super.onResume();
		// Clears the paused flag that ContextFactory.destroyContext sets, so the browser resumes
		// once the GL thread runs again.
		this.browser.setPaused(false);
		if(this.sensorManager != null && this.sensorListener != null && this.accelerometer != null) {
			this.sensorManager.registerListener(this.sensorListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
		if(debug) Log.d("log", "onResume");
	}

	@SuppressLint("FloatMath")
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the event even when nothing is set up, so touches never fall
		// through to other handlers.
		if(this.renderer == null) return true;
		int action = event.getAction();
		// ACTION_MASK strips the pointer index that multi-touch actions carry in their upper bits.
		switch(action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				float positionX = event.getX();
				float positionY = event.getY();
				// A new gesture starts here: pointer 0 becomes the primary pointer, any pinch
				// state is dropped and the stored positions are reset to this one pointer.
				pointerId = event.getPointerId(0);
				pinching = false;
				
				int nip = packPoint((short)positionX, (short)positionY);
				pointerPositions.clear();
				pointerPositions.put(pointerId, nip);
				
                // BEGIN (arg1 0) is queued before DOWN (arg1 = pointer id), and both carry the
                // same packed position.
                renderer.enqueue(EventRenderer.AD_EVENT_POINTER_BEGIN, 0, nip);
                renderer.enqueue(EventRenderer.AD_EVENT_POINTER_DOWN, pointerId, nip);
			}
			break;
			
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP: 
			case MotionEvent.ACTION_CANCEL: {
				// For ACTION_UP and ACTION_CANCEL the index bits are 0, so this picks pointer 0;
				// for ACTION_POINTER_UP it picks the finger being lifted.
				int actionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int id = event.getPointerId(actionIndex);
				float positionX = event.getX(actionIndex);
				float positionY = event.getY(actionIndex);
				int cnt = event.getPointerCount();
				// END is sent only when the primary pointer lifts. pointerId then becomes -1, so
				// single-finger moves of a remaining finger produce no TRACK or MOVE events until
				// the next ACTION_DOWN.
				if(pointerId == id) {
					renderer.enqueue(EventRenderer.AD_EVENT_POINTER_END, 0, packPoint((short)positionX, (short)positionY));
					pointerId = -1;
				}
				// Ending a pinch sends a TRACK at pointer 0, or at the midpoint of the two
				// pointers when the count is 2. The count still includes the lifting finger, so
				// that midpoint spans the lifted finger and the remaining one.
				if(pinching){
					prevPinchDistance = -1;
					float positionX1 = event.getX(0);
					float positionY1 = event.getY(0);
					if(cnt == 2){
						float positionX2 = event.getX(1);
						float positionY2 = event.getY(1);
						positionX1 = (positionX1 + positionX2)*0.5f;
						positionY1 = (positionY1 + positionY2)*0.5f;
					}
					renderer.enqueue(EventRenderer.AD_EVENT_POINTER_TRACK, 0, packPoint((short)positionX1, (short)positionY1));
					pinching = false;
				}
				// UP is sent for every lifting pointer, after any END and pinch TRACK.
				renderer.enqueue(EventRenderer.AD_EVENT_POINTER_UP, id, packPoint((short)positionX, (short)positionY));
			}
			break;
			
			case MotionEvent.ACTION_MOVE: {
			
				// Single-finger tracking follows only pointer index 0, and only while it is still
				// the primary pointer.
				int id = event.getPointerId(0);
				// 해당 이벤트에 대해서 위치 변화가 없을 경우 이벤트를 일으키지 않음						
				int nip = packPoint((short)event.getX(0), (short)event.getY(0));

				int cnt = event.getPointerCount();
			
				// Collects the pointers whose position changed; each gets a MOVE event after the
				// pinch step, in HashMap iteration order.
				HashMap<Integer, Integer> pointers = new HashMap<Integer, Integer>();
                
				if(cnt == 1 && pointerId == id) {
					Integer lastNip = pointerPositions.get(id);
					// lastNip is unboxed here, which relies on ACTION_DOWN having stored the
					// primary pointer. An identical packed position returns with no events, so a
					// move that truncates to the same integer coordinates is dropped.
					if(lastNip == nip) {
						return true;					// 동일한 위치, 이벤트 무시
					} else {
						pointerPositions.put(id, nip);
						
						// Layout flag AD_LAYOUT_POINTER_MOVE (1) marks a one-finger drag; the same
						// position also gets a MOVE event below.
						renderer.enqueue(EventRenderer.AD_EVENT_POINTER_TRACK, EventRenderer.AD_LAYOUT_POINTER_MOVE, nip);
                        pointers.put(id, nip);
					}
				}
                
				// With two or more pointers, each one is compared to its stored position. Ids not
				// seen before are stored and reported, and if every pointer is unchanged nothing
				// is sent.
				if(cnt >= 2) {
					int posCount = 0;
                    for(int p = 0; p < cnt; p++) {
                        int id1 = event.getPointerId(p);
                        // 해당 이벤트에 대해서 위치 변화가 없을 경우 이벤트를 일으키지 않음						
                        int nip1 = packPoint((short)event.getX(p), (short)event.getY(p));
                        Integer lastNip = pointerPositions.get(id1);
						if(lastNip != null) {
							if(lastNip == nip1) {
								posCount++;
							} else {
								pointerPositions.put(id1, nip1);
								pointers.put(id1, nip1);
							}
						} else {
							pointerPositions.put(id1, nip1);
							pointers.put(id1, nip1);
						}
                    }
                    if(posCount == cnt)
                    	return true;
                }
				
				if(cnt == 2) {
					float dx = event.getX(0) - event.getX(1);
					float dy = event.getY(0) - event.getY(1);
					float currentDistance = FloatMath.sqrt(dx * dx + dy * dy);
					float pinchDx = (event.getX(0) + event.getX(1))*0.5f;
					float pinchDy = (event.getY(0) + event.getY(1))*0.5f;
					
					// The threshold compares against prevPinchDistance, the baseline from
					// ACTION_POINTER_DOWN that moves never update, while delta uses pinchDistance
					// from the previous move. With a baseline of 100, a move to 125 after one at
					// 120 passes (25 >= 20). It sends delta (125-120)*120/10 = 60 in the high 16
					// bits of arg1 and the midpoint in arg2.
					if(Math.abs(currentDistance - prevPinchDistance) >= 20.0f){
						float delta = (currentDistance - pinchDistance) * 120.0f / 10;
						
						renderer.enqueue(EventRenderer.AD_EVENT_POINTER_PINCH, packPoint((short)0, (short)delta), packPoint((short)pinchDx, (short)pinchDy));
					}
                    else{
						// Below the threshold only the midpoint is tracked, flagged
						// AD_LAYOUT_POINTER_PINCHMOVE (16).
						renderer.enqueue(EventRenderer.AD_EVENT_POINTER_TRACK, EventRenderer.AD_LAYOUT_POINTER_PINCHMOVE, packPoint((short)pinchDx, (short)pinchDy));
                    }
					
					// Setting pinching makes the next pointer-up send the closing TRACK.
					pinchDistance = currentDistance;
					pinching = true;
				}
                
                // MOVE carries the pointer id in arg1, which lets the renderer merge only moves of
                // the same pointer.
                for(Integer key : pointers.keySet()) {
                    int nip1 = (int)pointers.get(key);
                    renderer.enqueue(EventRenderer.AD_EVENT_POINTER_MOVE, key, nip1);
                }
			}
			break;
			
			case MotionEvent.ACTION_POINTER_DOWN: {
				// 손가락을 이미 대고있고 또 다른 손가락을 갖다댈경우
				if(event.getPointerCount() == 2) {
					float dx = event.getX(0) - event.getX(1);
					float dy = event.getY(0) - event.getY(1);
					prevPinchDistance = FloatMath.sqrt(dx * dx + dy * dy);
					pinchDistance = prevPinchDistance;
				}
				int actionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int id = event.getPointerId(actionIndex);
				float positionX = event.getX(actionIndex);
				float positionY = event.getY(actionIndex);
				
				// 두번째 포인터가 등록될 때, 이후 위치 변화량 추적을 위한 기준 등록
                renderer.enqueue(EventRenderer.AD_EVENT_POINTER_DOWN, id, packPoint((short)positionX, (short)positionY));
			}
			break;
		}
		return true;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	 
	/** EGL 컨셋 선정 빌더
	 */
	private static final class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		private static int sampleCount = 4; 
		/**
		 * Sets minimums only: at least 4 bits per color channel plus the attribute the inline
		 * comment names. chooseConfig filters the exact sizes, and this static array is shared by
		 * every chooser.
		 */
		private static int[] configSpec = { 
			EGL10.EGL_RED_SIZE, 4, 
			EGL10.EGL_GREEN_SIZE, 4, 
			EGL10.EGL_BLUE_SIZE, 4, 
			0x3040, sampleCount, // EGL_RENDERABLE_TYPE
			EGL10.EGL_NONE 
		};
		private int[] attribValue = new int[1];
		
		public ConfigChooser() {
		}
	
		/**
		 * A failed query yields 0, so a config whose depth cannot be read is rejected by the depth
		 * test. attribValue is a one-slot scratch array reused by every query.
		 */
		private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
			return egl.eglGetConfigAttrib(display, config, attribute, this.attribValue) ? this.attribValue[0] : 0;
		}
		    
	    // 요구하는 RGBA 8비트, 깊이 16비트 이상
	    protected int redSize = 8;
	    protected int greenSize = 8;
	    protected int blueSize = 8;
	    protected int alphaSize = 8;
	    protected int depthSize = 16;
	    protected int stencilSize = 0;
	    
		/**
		 * Needs exactly 8 bits each of red, green, blue and alpha, depth of at least 16 and
		 * stencil of at least 0. The first such config with depth 24 or more and a sample buffer
		 * is returned at once. Otherwise the largest depth wins, the earlier config on ties, and
		 * null is returned when none fit; for depths 16, 24, and 24 with samples, in that order,
		 * the third is returned, and without it the second.
		 */
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			EGLConfig bestConfig = null;
			int[] numConfigs = new int[1];
			// The first call only counts matches; the second fills an array of that size.
			egl.eglChooseConfig(display, configSpec, null, 0, numConfigs);
			int numConfigsFound = numConfigs[0];
			if(numConfigsFound > 0) {
				EGLConfig[] configs = new EGLConfig[numConfigsFound];
				egl.eglChooseConfig(display, configSpec, configs, numConfigs[0], numConfigs);
				int largestDepth = 0;
				for(EGLConfig config : configs) {
					int d = this.getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
					int s = this.getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
					
					if (d >= this.depthSize && s >= this.stencilSize) {	
						
						int r = this.getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
						int g = this.getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
						int b = this.getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
						int a = this.getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
						int samples = this.getConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS);
			
						if(r == this.redSize && g == this.greenSize && b == this.blueSize && a == this.alphaSize) {
							// 24비트 이상의 경우 안티 에일리아싱
							if(d >= 24 && samples > 0){
								Log.d("log", "chooseConfig - selected sampling size = " + samples + ", d=" + d);
								return config;
							}
							
							// 뎁스 버퍼
							if( largestDepth < d)
							{
								bestConfig = config;
								largestDepth = d;
								Log.d("log", "chooseConfig - selected depth size = " + largestDepth);
							}
						}
					}
				}
				if(bestConfig == null) {
					Log.d("error", "chooseConfig - nothing.");
				}
			} else {
				Log.d("error", "chooseConfig - No configs match configSpec");
			}
			return bestConfig;
		}
	}
	
    /**
     * Creates the ES 2.0 context and tells the browser when a context appears or is destroyed.
     */
    private static final class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private TriDBrowser browser;
        private static int contextClientVersion = 0x3098; // EGL_CONTEXT_CLIENT_VERSION
        
		public ContextFactory(TriDBrowser browser) {
			super();
			this.browser = browser;
		}
		
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            Log.w(TAG, "creating OpenGL ES 2.0 context");
            checkEglError("Before eglCreateContext", egl);
            // Requests client version 2 through the attribute key held in contextClientVersion.
            int[] attrib_list = {contextClientVersion, 2, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            // The browser is notified after every creation. checkEglError only logs, so this also
            // runs when creation reported an error.
            this.browser.onContextCreated();
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            Log.w(TAG, "destroyContext");
            // The browser is paused and told of the loss before eglDestroyContext runs; onResume
            // clears the pause.
            browser.setPaused(true);
            browser.onContextDestroyed();
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * eglGetError reports and resets the last error, so looping until EGL_SUCCESS logs and clears
     * everything pending. Calling it before eglCreateContext keeps older errors out of the
     * after-check.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

	/** 이벤트 변환기 */
	private static final class EventRenderer implements GLSurfaceView.Renderer {
		
		/** 포인터 추적 이벤트, arg1은 눌린 상태 플래그 */
		private final static int AD_EVENT_POINTER_TRACK = 					0x0200;
		/**
		 * How this file fills the arguments: BEGIN and END carry 0 and a packed point. PINCH
		 * carries a packed (0, delta) and the packed midpoint, and TRACK carries a layout flag (0
		 * when a pinch ends) and a packed point.
		 */
		private final static int AD_EVENT_POINTER_BEGIN = 					0x0201;	
		private final static int AD_EVENT_POINTER_END = 					0x0202;	
		private final static int AD_EVENT_POINTER_PINCH = 					0x020A;
		private static final int AD_LAYOUT_POINTER_PINCHMOVE = 16;
	
		/**
		 * DOWN, UP and MOVE carry the pointer id in arg1 and its packed position in arg2.
		 */
		private final static int AD_EVENT_POINTER_DOWN = 					0x0401;	
		private final static int AD_EVENT_POINTER_UP = 						0x0403;	
		private final static int AD_EVENT_POINTER_MOVE = 					0x0402;	
		private static final int AD_LAYOUT_POINTER_MOVE = 1;
		
	    /**
	     * One queued input event; the copy constructor is used when the GL thread drains the
	     * queue.
	     */
	    private final class QueuedEvent {
	        private int type;
	        private long arg1;
	        private long arg2;
	        public QueuedEvent(int type, long arg1, long arg2) {
	        	this.type = type;
	        	this.arg1 = arg1;
	        	this.arg2 = arg2;
	        }
	        
	        public QueuedEvent(QueuedEvent that) {
	        	this.type = that.type;
	        	this.arg1 = that.arg1;
	        	this.arg2 = that.arg2;
	        }
	        public final void dispatch(TriDBrowser browser) {
	        	browser.handleEvent(this.type, this.arg1, this.arg2);
	        }
	
	        public final boolean isMergeable() {
	        	return EventRenderer.isMergeableType(this.type);
	        }
	
	        /**
	         * A TRACK merges with any TRACK, whatever their arguments, and a MOVE merges only with
	         * a MOVE for the same pointer id; no other type merges.
	         */
	        public final boolean canMergeWith(QueuedEvent that) {
	        	boolean mergeable = false;
	        	if(that.type == this.type) {
	        		if(this.type == AD_EVENT_POINTER_TRACK) {
	        			mergeable = true;
	        		} else if(this.type == AD_EVENT_POINTER_MOVE) {
	        			mergeable = that.arg1 == this.arg1;
	        		}
	        	}
	        	return mergeable;
	        }
	    };

		/** EGL 이벤트 렌더러를 생성한다.
		 * @param browser 브라우저
		 */
		public EventRenderer(TriDBrowser browser) {
			this.browser = browser;
			eventQueue = new Vector<QueuedEvent>();
		}
	
		/** 이벤트 큐 */
		private Vector<QueuedEvent> eventQueue;
		/** 브라우저 객체 */
		private TriDBrowser browser;
		
		
		public final static boolean isMergeableType(int type) {
			return type == AD_EVENT_POINTER_TRACK || type == AD_EVENT_POINTER_MOVE;
		}
	
		/** 이벤트 큐에 데이터를 밀어 넣는다
		 * @param type 이벤트 타입
		 * @param arg1 데이터
		 * @param arg2 데이터
		 */
		public final void enqueue(int type, long arg1, long arg2) {
	
			// Called from the UI thread while onDrawFrame drains on the GL thread, so both lock
			// the queue. A mergeable event scans back from the tail through the run of mergeable
			// events, removes the first one it can replace and is appended at the end. Any other
			// type ends the scan, so merging never crosses a DOWN, UP, BEGIN, END or PINCH; [DOWN
			// 0, MOVE 0 at A, MOVE 1 at B] plus MOVE 0 at C becomes [DOWN 0, MOVE 1 at B, MOVE 0
			// at C].
			synchronized(this.eventQueue) {
				QueuedEvent nev = new QueuedEvent(type, arg1, arg2);
				if(EventRenderer.isMergeableType(type)) {
					for(int i = this.eventQueue.size() - 1; i >= 0; i--) {
						QueuedEvent old = this.eventQueue.get(i);
						if(!old.isMergeable())
							break;
						if(old.canMergeWith(nev)) {
							this.eventQueue.remove(i);
							break;
						}
					}
				}
				this.eventQueue.add(nev);
			}
		}
	
		// Implement the Renderer interface:
		
		/** 사용하지 않음 */
		public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}
	
		/** 시작 onSurfaceCreated 다음에 호출
		 * @param gl GL 컨텍스트
		 * @param width 화면 폭
		 * @param height 화면 높이
		 */
		public final void onSurfaceChanged(GL10 gl, int width, int height) {
	        try {
	        	// Errors from the browser are logged and swallowed, so the GL thread keeps
	        	// running.
	        	browser.resize(width, height);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	Log.e("error", "Renderer - error on onSurfaceChanged [1].");
	        	return;
	        } catch (StackOverflowError e) {
	        	Log.e("error", "Renderer - error on onSurfaceChanged [2]." + e);
	        	return;
	        } catch (Error e) {
	        	Log.e("error", "Renderer - error on onSurfaceChanged [3]." + e);
	        	return;
	        } catch (Throwable e) {
	        	Log.e("error", "Renderer - error on onSurfaceChanged [4].");
	        	return;
	        }
		}
	
		/** 실제로 그린다.
		 * @param gl GL 컨텍스트
		 */
		public final void onDrawFrame(GL10 gl) {
	        try {
	            // Drawing comes before dispatch, so input queued since the last frame reaches the
	            // browser after this frame is drawn. If drawFrame throws, the queue is left
	            // untouched and its events wait for the next frame.
	            this.browser.drawFrame();
	
	            // 큐를 복사한 뒤 비운다
	            Vector<QueuedEvent> queueCopy = new Vector<QueuedEvent>();
	            // The queue is copied and cleared under the lock, and events are dispatched
	            // outside it, so enqueue is not blocked during handleEvent. Events added in the
	            // meantime wait for the next frame.
	            synchronized(this.eventQueue) {
	            	for(QueuedEvent e : this.eventQueue)
	            		queueCopy.add(new QueuedEvent(e));
	            	this.eventQueue.clear();
	            }
	
	            // 디스패치 이벤트를 실행
	            for(QueuedEvent e: queueCopy) {
	                e.dispatch(this.browser);
	            }
	            queueCopy.clear();
	        } 
	        catch (Exception e) {
	        	e.printStackTrace();
	        	Log.e("error", "Renderer - error on onDrawFrame [1].");
	        	return;
	        } 
	        catch (StackOverflowError e) {
	        	Log.e("error", "Renderer - error on onDrawFrame [2]." + e);
	        	return;
	        } 
	        catch (Error e) {
	        	Log.e("error", "Renderer - error on onDrawFrame [3]." + e);
	        	return;
	        } 
	        catch (Throwable e) {
	        	Log.e("error", "Renderer - error on onDrawFrame [4].");
	        	return;
	        }
		}
	}
	
	/**
	 * Non-static so it can use the view's throttling fields and sendNotification.
	 */
	private final class AccelerationListener implements SensorEventListener {
	
	    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }
	
	    public final void onSensorChanged(SensorEvent e) {
	    	long nowTime = System.currentTimeMillis();
	    	// At most one reading passes per 100 ms. lastSensorTime starts at -1, so the first
	    	// reading always passes, and the time is recorded even when the change test below
	    	// drops the reading.
	    	if((nowTime-lastSensorTime) > 100) {
	    		
	    		lastSensorTime = nowTime;
	    		float x = e.values[0];
	    		float y = e.values[1];
	    		float z = e.values[2];
	    		
	    		// A reading is dropped only when all three axes moved less than 0.1 from the last
	    		// one sent.
	    		if( Math.abs(lastAccelX-x) < 0.1f &&
	    			Math.abs(lastAccelY-y) < 0.1f &&
	    			Math.abs(lastAccelZ-z) < 0.1f )
	    		{
	    			return;
	    		}
	    		lastAccelX = x;
	    		lastAccelY = y;
	    		lastAccelZ = z;
	    		
	    		// Each axis is divided by -9.81, giving units of g with the sign reversed. A
	    		// device lying flat that reports (0, 0, 9.81) sends "-0.0 -0.0 -1.0".
	    		String strArgument = Float.toString(x/-9.81f) + " " + Float.toString(y/-9.81f) + " " + Float.toString(z/-9.81f);

	    		sendNotification("_SENSOR_ACCELERATION", strArgument);
	    	}
	    }
	}
}
