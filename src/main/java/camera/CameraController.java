/*
 * Opens an Android camera, configures focus, exposure, frame rate and the preview size nearest a
 * requested size, and feeds NV21 preview frames into OpenGL ES luminance textures. startPreview
 * releases any previous camera and generates three GL textures. It then sizes two callback byte
 * arrays and a direct buffer and queues both arrays with the camera. Each onPreviewFrame copies
 * the Y plane into the direct buffer, requeues its array and sets frameReady; consumeFrame, run
 * with a GL context current, uploads that buffer into the active texture and clears the flag. All
 * these methods synchronize on the controller, so copying and uploading never overlap.
 */
package camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class CameraController implements 	Camera.AutoFocusCallback, 
														Camera.PreviewCallback {
	SurfaceTexture surfaceTexture;
	Camera camera;
	private Camera.Parameters p;
	
	/**
	 * Indices into textures; swapTextures exchanges them, and uploadFrame writes into the active
	 * one.
	 */
	int activeTextureIndex = 0;
	int nextTextureIndex = 1;
	private int[] textures = new int[3];
	int buffersize=0;
	/**
	 * -1 means nothing allocated yet; startPreview compares it with buffersize to decide whether
	 * new arrays are needed.
	 */
	int allocatedBufferSize = -1;
	int frameWidth = 0;
	int frameHeight = 0;
	/**
	 * NV21 callback arrays queued with the camera, each width*height*1.5 bytes.
	 */
	public byte[] frameBufferA;
	public byte[] frameBufferB;
	/**
	 * Direct buffer holding only the Y plane (width*height bytes), written by onPreviewFrame and
	 * read by uploadFrame.
	 */
	private ByteBuffer frameBuffer;
	/**
	 * Set by onPreviewFrame and cleared by consumeFrame, so each frame is uploaded at most once.
	 */
	boolean frameReady = false;
	public CameraCallback callback;
	public int previewWidth;
	public int previewHeight = 0;
	
	/**
	 * Capability flags filled by startPreview; the focus, exposure and lock methods return early
	 * when their flag or previewing is false.
	 */
	Boolean focus_supported=false;
	Boolean exposure_lock_supported=false;
	Boolean lastFocusIsLocked=true;
	Boolean focusing=false;
	Boolean metering_supported=false;
	Boolean previewing=false;
	Boolean exposure_supported=false;
	/**
	 * Compensation bounds after startPreview scales the reported range by 0.7.
	 */
	int minExposure=0;
	int maxExposure=0;
	/**
	 * Slider value that startPreview reapplies to each new preview.
	 */
	float exposureValue = 0.0f;
	
	/**
	 * Half-width of the focus box in camera area units, before focusRect multiplies it by its
	 * scale.
	 */
	int areaSizeFactor=0;
	/**
	 * Overrides the field initializers; lastFocusIsLocked ends false, so onAutoFocus skips the
	 * exposure lock step while it stays false.
	 */
	public CameraController()
	{
		focus_supported=false;
		exposure_lock_supported=false;
		lastFocusIsLocked=false;
		previewing=false;
		focusing=false;
		metering_supported=false;
		areaSizeFactor=210;
	}
	
	
	/**
	 * Camera.Area coordinates run from -1000 to 1000 on each axis.
	 */
	private static final int CAM_COORD_LIMIT=1000;
	
	/**
	 * Example: 1220 becomes 1000, -1100 becomes -1000, 380 is unchanged.
	 */
	private static int clamp(int coord)
	{
		int rc = coord;
		if (rc>CAM_COORD_LIMIT)
		{
			rc=CAM_COORD_LIMIT;
	    }
	    else
	    if (rc<-CAM_COORD_LIMIT)
	    {
	    	rc=-CAM_COORD_LIMIT;
	    }        	        	
		return rc;
	}
	
	/**
	 * Maps a 0..1 point to area coordinates as x*2000-1000 and builds a square of half-width
	 * areaSizeFactor*scale around it. Example: x=y=0.5, scale 2 gives areaSize 420 and rect
	 * (-420,-420,420,420); x=0.9 gives centre 800, so left 380 and right 1220 clamped to 1000,
	 * narrowing the box at the border.
	 */
	private Rect focusRect(float x,float y,float scale)
	{
    	int areaSize = (int) (areaSizeFactor*scale);
        
    	int left = clamp((int) (x*(CAM_COORD_LIMIT*2)) - areaSize - CAM_COORD_LIMIT);
    	int top = clamp((int) (y*(CAM_COORD_LIMIT*2)) - areaSize - CAM_COORD_LIMIT);
    	int right = clamp((int) (x*(CAM_COORD_LIMIT*2)) + areaSize - CAM_COORD_LIMIT);
    	int bottom = clamp((int) (y*(CAM_COORD_LIMIT*2)) + areaSize - CAM_COORD_LIMIT);
    	
	    return new Rect(left, top, right, bottom);
	}
	
    
	/**
	 * Attaches the SurfaceTexture as the camera's preview output; an IOException is caught and
	 * dropped, so startPreview carries on either way.
	 */
	private synchronized void setPreviewTexture(SurfaceTexture texture)
	{
        try
		{
			camera.setPreviewTexture(texture);
        }
        catch(IOException e)
		{}
	}
	
	
	/**
	 * Reads, edits and writes back the whole parameter set.
	 */
	private synchronized void unlockExposure()
	{
		if (camera!=null && previewing && exposure_lock_supported)
		{
			{
				p =  camera.getParameters();
				p.setAutoExposureLock(false);
				camera.setParameters(p);
			}
		}
	}
	private synchronized void lockExposure()
	{
		if (camera!=null && previewing && exposure_lock_supported)
		{
			{
				p =  camera.getParameters();
				p.setAutoExposureLock(true);
				camera.setParameters(p);
			}
		}
	}
	
	/**
	 * Uploads frameBuffer into textures[activeTextureIndex] on unit 0 as a frameWidth x
	 * frameHeight, one-byte-per-pixel luminance image with linear filtering and edge clamping.
	 */
	private synchronized void uploadFrame()
	{		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[activeTextureIndex]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,frameWidth, frameHeight, 0, GLES20.GL_LUMINANCE,GLES20.GL_UNSIGNED_BYTE, frameBuffer);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 	GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 	GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 	GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, 	GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);

		// Leaves unit 1 active, so later bind calls bind on unit 1 unless the caller switches
		// units.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
	}
	
	/**
	 * Positive values scale maxExposure, others scale -minExposure, and the cast truncates toward
	 * zero. Example with bounds -8..8: 0.5 gives 4, and -0.5 gives -(-8)*-0.5 = -4.
	 */
	public synchronized void setExposureValue(float sliderValue)
	{
		if (camera!=null && previewing && exposure_supported)
		{
			// Stored only on this path, so a value set while not previewing is not kept.
			exposureValue = sliderValue;
			p = camera.getParameters();
			float selectedExposure=0.0f;
			if (exposureValue>0.0f)
			{
				selectedExposure = maxExposure*exposureValue;
			}
			else
			{
				selectedExposure = -minExposure*exposureValue;
			}
			p.setExposureCompensation((int)(selectedExposure));
			camera.setParameters(p);
		}
	}
	/**
	 * Cancels any running autofocus and sets auto focus with a focus box of half-width 420 (scale
	 * 2). Where metering areas exist it adds a metering box of half-width 315 (scale 1.5), both
	 * weight 1000, then starts autofocus; onAutoFocus clears focusing.
	 */
	public synchronized void focusAt(float pointX,float pointY)		//pointX pointY 0..1 bezogen auf screen aber durch framdim limitiert
	{
		if (camera!=null && previewing && focus_supported)
		{
			camera.cancelAutoFocus();
			p = camera.getParameters();
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			
			{
				Rect focusRect = focusRect(pointX,pointY,2.0f);
				
				Camera.Area area = new Camera.Area(focusRect,1000);
				List<Camera.Area> areaList = new ArrayList<Camera.Area>();
				areaList.add(area);
				
				p.setFocusAreas(areaList);

				if (metering_supported)
				{
					Rect meteringRect = focusRect(pointX,pointY,1.5f);
					Camera.Area meteringArea = new Camera.Area(meteringRect,1000);
					List<Camera.Area> meteringAreaList = new ArrayList<Camera.Area>();
					meteringAreaList.add(meteringArea);
					
					p.setMeteringAreas(meteringAreaList);
				}
			}
			
			camera.setParameters(p);
			camera.autoFocus(this);
			focusing=true;
		}
	}
	public  void setCallback(CameraCallback mycallback)
	{
		callback=mycallback;
	}
	public  boolean isExposureSupported()
	{
		return exposure_supported;
	}
	/**
	 * Needs a current GL context because it generates textures. cameraID 1 selects the second
	 * camera only when more than one exists; every other value uses camera 0. Returns false, with
	 * the new textures deleted, when Camera.open throws.
	 */
	public synchronized boolean startPreview(int cameraID,int desiredX,int desiredY)
	{
		boolean rc = false;
		int cameraIndex = 0;
		if (cameraID == 1 && Camera.getNumberOfCameras()>1)
		{
			cameraIndex = 1;
		}
		else
		{
			cameraIndex = 0;
		}
		
		// Frees any earlier camera, its buffers and textures before new ones are made.
		release();

		GLES20.glGenTextures(3,textures,0);
		// Focus, lock and metering flags are reset here so a failed open leaves them false.
		exposure_lock_supported=false;
		focus_supported=false;
		focusing=false;
		metering_supported=false;
		try
		{
			camera=Camera.open(cameraIndex);
			rc = true;
		}
    	catch(java.lang.RuntimeException error)
    	{
    		// release() skips the textures while no camera is open, so they go here.
    		GLES20.glDeleteTextures(3, textures, 0);
    	}
    	if (rc)
    	{
	    	p=camera.getParameters();
	    	
	        List<String> sceneModes = p.getSupportedSceneModes();
	        if (sceneModes != null )
	        {
	        	if (sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO))
	        	{
	        		p.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
	        	}
	        }
	        
			List<String> supportedFocusModes = p.getSupportedFocusModes();
			if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
			{
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				focus_supported=true;
			}
       
	        // Example: a reported range -12..12 becomes -8..8, while -1..1 becomes 0..0 and counts
	        // as unsupported below.
	        minExposure = (int) (p.getMinExposureCompensation()*0.7f);
	        maxExposure = (int) (p.getMaxExposureCompensation()*0.7f);
	        
	        if (minExposure != maxExposure)
	        {
		        exposure_supported = true;
	        }
	        else
	        {
	        	exposureValue = 0.0f;
	        	exposure_supported = false;
	        }
	        
	        List<String> flashModes = p.getSupportedFlashModes();
	        if( flashModes!=null )
	        {
	        	if(flashModes.contains(Camera.Parameters.FLASH_MODE_OFF))
	        	{
	        		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	        	}
	        }
	        
	        exposure_lock_supported=p.isAutoExposureLockSupported();
	    	int maxnumMeteringAreas = p.getMaxNumMeteringAreas();
	    	if (maxnumMeteringAreas>0)
	    	{
	    		metering_supported = true;
	    	}
	        
	    	List<int[]> fps_list = p.getSupportedPreviewFpsRange();
	    	
	    	// highest max fps, among those the widest range
	    	int fps_min_best=99999999;
	    	int fps_diff_best=-1;
	    	int fps_max_best=0;
	    	for (int i =0;i<fps_list.size();++i)
	    	{
	    		int onefps[] = fps_list.get(i);
	    		int fmin = onefps[0];
	    		int fmax = onefps[1];
	    		int fdiff = fmax-fmin;
	    		// A higher maximum resets fps_diff_best to -1, so the first range at that maximum
	    		// always wins. Example: [15000,30000], [30000,30000], [7000,30000] ends with
	    		// 7000..30000.
	    		if (fmax>fps_max_best)
	    		{
	    			fps_max_best=fmax;
	    			fps_diff_best=-1;
	    		}
	    		if (fmax==fps_max_best)
	    		{
	    			if (fdiff>=fps_diff_best)
	    			{
	    				fps_min_best=fmin;
	    				fps_diff_best=fdiff;
	    			}
	    		}
	    	}
	    	p.setPreviewFpsRange(fps_min_best, fps_max_best );
	        
	    	// A size wins only when both its width and height differences are no larger than the
	    	// best so far; ties go to the later size. Example for 1280x720: 1920x1080, 1280x960
	    	// and 1280x720 each win in turn, but 1440x720 after 1280x960 loses because 160 > 0.
	    	int best_x=9999;
	        int best_y=9999;
	        for (Camera.Size testsize : p.getSupportedPreviewSizes())
	        {
	            int xSize = desiredX-testsize.width;
	            if (xSize<0)
	            {
	            	xSize = xSize*(-1);
	            }
	            int ySize = desiredY-testsize.height;
	            if (ySize<0)
	            {
	            	ySize = ySize*(-1);
	            }
	            if (xSize<= best_x && ySize<=best_y)
	            {
	            	best_x = xSize;
	            	best_y = ySize;
	            	
	            	previewWidth = testsize.width;
	            	previewHeight = testsize.height;
	            }
	        }
	        p.setPreviewSize(previewWidth,previewHeight);
	        p.setPreviewFormat(ImageFormat.NV21);      
	        camera.setParameters(p);
	        frameWidth=previewWidth;
	        frameHeight=previewHeight;
	        
	        // NV21 holds width*height luma bytes plus half that in interleaved chroma: 640x480
	        // gives 307200 + 153600 = 460800.
	        buffersize = (int) (previewWidth*previewHeight*1.5f);
	        // release() above nulls the arrays whenever a camera was open, so after an earlier
	        // preview this branch always allocates.
	        if (buffersize>allocatedBufferSize || 		//realloc, mehr als bereits allokiert
	        		frameBufferA==null || frameBufferB==null || frameBuffer==null)
	        {
	        	if (allocatedBufferSize>0 || frameBufferA != null || frameBufferB != null)//dealloc
		        {
		        	frameBufferA = null;
		        	frameBufferB = null;
		        	frameBuffer = null;
		        }
	        	allocatedBufferSize=buffersize;
	        	frameBufferA = new byte[buffersize];
	        	frameBufferB = new byte[buffersize];
	        	// Only the Y plane is kept, so this buffer is width*height, not buffersize.
	        	frameBuffer = ByteBuffer.allocateDirect(frameWidth*frameHeight);
	        	
	        	frameBuffer.order(ByteOrder.nativeOrder());
	        	((Buffer) frameBuffer).position(0);
	        }
	        
	        // Buffered callbacks deliver frames only into queued arrays; two are queued so the
	        // camera has a spare while one is being copied.
	        camera.setPreviewCallbackWithBuffer(this);
	        if (surfaceTexture==null)
	        {
	        	// Built on textures[0] of the set generated in this call.
	        	surfaceTexture = new SurfaceTexture(textures[0]);
	        }
	        setPreviewTexture(surfaceTexture);
	        camera.addCallbackBuffer(frameBufferA);
	        camera.addCallbackBuffer(frameBufferB);
	        camera.startPreview();
	        // Set before setExposureValue, which returns early while previewing is false.
	        previewing = true;
			callback.onPreviewStarted(cameraIndex, previewWidth, previewHeight);
			setExposureValue(exposureValue);			//stored exposure on the new preview
    	}
        return rc;
	}

	/**
	 * Uploads only when onPreviewFrame has delivered a frame since the last call, returning true
	 * in that case.
	 */
	public synchronized boolean consumeFrame()
	{
		boolean rc = false;
		if (frameReady)
		{
			frameReady = false;
			
			uploadFrame();
			
			rc = true;
		}
		return rc;
	}
	
	/**
	 * Binds on whatever texture unit is active.
	 */
	public synchronized void bindActiveTexture()
	{
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[activeTextureIndex]);
	}
	
	public synchronized void bindOtherTexture()
	{
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[nextTextureIndex]);
	}
	
	public synchronized void swapTextures() {
		int temp = activeTextureIndex;
		activeTextureIndex = nextTextureIndex;
		nextTextureIndex = temp;
	}
	
	/**
	 * Does nothing without an open camera. It notifies the callback and detaches the buffered
	 * callback before stopping, so no further frames are copied. It then frees the buffers, the
	 * three GL textures (needs a current GL context) and the SurfaceTexture.
	 */
	public synchronized void release()
	{
		if (camera!=null)
		{
			callback.onFrameReleased();
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			previewing=false;
			camera.release();
			camera=null;
			
			if (frameBufferA!=null)
        	{
				frameBufferA=null;
        	}
			
			if (frameBufferB!=null)
        	{
				frameBufferB=null;
        	}
			
			if (frameBuffer!=null)
        	{
				frameBuffer= null;
        	}
			
			GLES20.glDeleteTextures(3, textures, 0);
			// The next startPreview attaches a new preview texture to its new textures.
			if (surfaceTexture!=null)
			{
				surfaceTexture.release();
				surfaceTexture=null;
			}
		}
	}

	/**
	 * Runs when autofocus finishes; toggles the exposure lock on and off only while
	 * lastFocusIsLocked is true, then clears focusing whatever the focus result.
	 */
	@Override
	public synchronized void onAutoFocus(boolean focus_ok, Camera arg1)
	{
		if (lastFocusIsLocked)
		{
			lockExposure();
			unlockExposure();
		}
		focusing=false;
	}

/**
 * Copies the Y plane of each NV21 frame, e.g. 307200 of 460800 bytes at 640x480, rewinding before
 * and after so the GL upload reads from offset 0.
 */
@Override
public synchronized void onPreviewFrame(byte[] data, Camera arg1)
{
	((Buffer) frameBuffer).position(0);
	frameBuffer.put(data,0,frameWidth*frameHeight);
	((Buffer) frameBuffer).position(0);
	// Requeues the array; with buffered callbacks, frames are dropped once no queued array is
	// left.
	camera.addCallbackBuffer(data);
	frameReady=true;
}
}
