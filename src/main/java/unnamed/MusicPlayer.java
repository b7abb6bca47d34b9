/*
 * Plays one audio resource at a time through the MIDP media API and keeps at most one Player open.
 * updateMusic is the usual entry point. It stops playback when music is disabled or no resource is
 * given. It starts a new player only when the resource differs from currentTrack, so repeated
 * calls with the same name leave the track running. Each call to play closes the previous player
 * before it creates the next one.
 */
package unnamed;

import game.Midlet;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {
  private int volume;
  private Player player;
  public boolean musicEnabled;
  public String currentTrack;

  public MusicPlayer()
  {
    this.volume = 50;
    this.currentTrack = "";
  }

  public final void play(String resource, String mimeType, int loopCount)
  {
    try {
      System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>playMusic" + resource);
      stopAndReset();
      if (this.player == null) {
        System.out.println("file =" + resource);
        this.player = Manager.createPlayer(getClass().getResourceAsStream(resource), mimeType);
        this.player.realize();
        // A loop count of -1 makes the player repeat indefinitely, and the two-argument play
        // always passes it.
        this.player.setLoopCount(loopCount);
        this.player.addPlayerListener(this);
        VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
        control.setLevel(this.volume);
        // currentTrack is set only after the player has been created and realized, so a failure
        // leaves it empty and the next updateMusic tries again.
        this.currentTrack = resource;
      }
      this.player.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void play(String resource, String mimeType) {
    if ((resource == null) || (resource.length() == 0)) {
      return;
    }
    play(resource, mimeType, -1);
  }

  /**
   * Unlike stopAndReset, this keeps currentTrack, so a later updateMusic with the same resource
   * does not start playback again.
   */
  public final void stop() {
    try {
      if (this.player != null) {
        this.player.stop();
        this.player.close();
        this.player = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void stopAndReset() {
    try {
      if (this.player != null) {
        this.player.stop();
        this.player.close();
        this.player = null;
        this.currentTrack = "";
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void updateMusic(String resource) {
    if (!this.musicEnabled) {
      stopAndReset();
      return;
    }
    if ((resource == null) || (resource.length() == 0)) {
      stopAndReset();
      return;
    }
    if (!resource.equals(this.currentTrack)) {
      play(resource, "audio/midi");
    }
  }

  public final void playerUpdate(Player player, String event, Object data) {
    // When the audio device becomes unavailable, the engine's hideNotify is called.
    if (event == "deviceUnavailable") {
      Midlet.engine.hideNotify();
    }
  }
}
