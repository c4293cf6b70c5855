package co.kr.tortara.util;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import co.kr.tortara.tapsonic.GameProperty;

/**
 * Holds one looping MediaPlayer for background music. The play, pause and stop calls do nothing
 * while GameProperty.MUTE is set.
 */
public class BGMManager {
	
	private MediaPlayer mMediaPlayer    = null; 
    private boolean     mIsPause        = false;
    private boolean     mIsLocked       = false;
    
    private Handler handle;
	
    public static BGMManager bgmManager;
    
    public static BGMManager getInstance(){
    	if(bgmManager == null) bgmManager = new BGMManager();
		return bgmManager;
    }
    
    /**
     * mMediaPlayer를 release 시킨다.
     */
    public void endSound(){ 
        if (mMediaPlayer != null) {
            stopSound();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    
    /**
     * BGM을 일시정지 <br/>
     * Mute 상태일경우 return <br/>
     * 재생 중 이라면 Pause()실행
     */
    public void pauseSound() {
       if(GameProperty.MUTE)  return; 
       
       if (mMediaPlayer != null && mMediaPlayer.isPlaying()) 
          mMediaPlayer.pause();
    }
    
    /**
     * pauseSound()를 1초 후에 실행 시킨다
     */
    public void pauseDelay() {
       handle = new Handler() {
          public void handleMessage(Message msg) {
             super.handleMessage(msg);
             if (mIsPause)
                pauseSound();
          }
       };
       
       mIsPause = true;
       Thread thread = new Thread(){
          public void run() {
             try {
                Thread.sleep(1000);
                handle.sendMessage(handle.obtainMessage());
             }
             catch (InterruptedException e) {}
          }
       };
       
       thread.setDaemon(true);
       thread.start();
    }
    
    /**
     * 지정된 경로로 음악(BGM)을 재생 <br/>
     * MUTE상태면 실행하지 않음 <br/>
     * @param path 로컬의 음원 파일 절대 경로
     */
    public void playSoundLocal( String path){
       try{           
          if(GameProperty.MUTE ||  path.equals(""))
             return;

            mIsPause = false;

            if (mMediaPlayer == null) {
                MediaPlayer player = new MediaPlayer(); 
                try {
                    player.setDataSource(path);
                    player.prepare();
                } catch (Exception e) {
                    player.release();
                    return;
                }
                player.setLooping(true);
                mMediaPlayer = player;
            }
            
            if (mMediaPlayer.isPlaying() == false) 
               mMediaPlayer.start();

       }catch(Exception e){}
    }
    
    /**
     * R.raw에 담긴 음악(BGM)을 재생 <br/>
     * MUTE상태시엔 실행하지 않음<br/>
     * @param app Application 객체
     * @param id R.raw의 음원 리소스 id 
     */
    public void playSoundRC(Application app, int id){
        if(GameProperty.MUTE) return;
        
        // pauseDelay()로 예약된 일시정지가 동작하지 않도록 함
        mIsPause = false;
        
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(app, id);
            mMediaPlayer.setLooping(true);
        }
        if (mMediaPlayer.isPlaying() == false) {
            mMediaPlayer.start();
        }
    }
    
    /**
     * BGM을 다시 재생 한다 -> play위에 있는 playSound메소드들처럼 다시 처음부터 x <br/>
     * 잠금상태, 무음상태일 경우 리턴 <br/>
     * mMediaPlayer 객체가 있고 재생중이지 않아야 함 <br/>
     */
    public void startSound(){
        if(GameProperty.MUTE) return;
        
        // While locked, resuming is refused and a stack trace is printed for diagnosis.
        if(mIsLocked)
        {
            new Throwable("InGame # startSound() Error").printStackTrace();
            return;
        }
        
        // pause() -> handle -> pauseSound()가 동작하지 않도록 변수 겅신
        mIsPause = false;
        if(mMediaPlayer != null && mMediaPlayer.isPlaying() == false){
             mMediaPlayer.start();
        }
    } 
    
    /**
     * BGM을 멈춤 <br/>
     * 무음, mMediaPlayer 객체 null, 재생중이지 않을경우 return
     */
    public void stopSound(){
        if(GameProperty.MUTE) return;
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
        }
    }
    
    public void setLock(boolean isLock) { mIsLocked = isLock;   }
    public boolean isLocked()           { return mIsLocked;     }
    
}
