/*
 * Moves a sprite by integer velocity and acceleration in hundredths of a pixel and steps through
 * the frame sequences of a FrameRes on a millisecond timer. update() runs once per tick: it
 * applies motion when active and advances frames when animating. play() or setFrame() choose the
 * sequence and frame, and loop limits decide when animation stops.
 */
package engineBase.sprite;

import engineBase.graphics.Graphics;
import engineBase.res.FrameRes;
import engineBase.res.ResManager;

import java.util.Vector;

public class AnimatedSprite {
  FrameRes sequence;

  private int sequenceIndex, frameIndex;
  /**
   * loopCount counts wraps up to maxLoops; a negative loopCount means no limit.
   */
  private int loopCount, maxLoops;

  private byte fixedFrame = -1;
  /**
   * The per-frame delay is sequence.flags * speedScale / 16 ms, so 16 uses flags unchanged.
   */
  private int speedScale = 16;
  long lastFrameTime = 0;
  private boolean visible = true;
  public boolean active = true;

  public boolean animating = false;

  public int posX, posY;
  // position in hundredths of a pixel
  private int subX, subY;
  public int velocityX, velocityY;
  public int accelX, accelY;

  public byte xOffset, yOffset;
  public int baseX, baseY;

  public AnimatedSprite(FrameRes frames, int x, int y) {
    posX = x;
    posY = y;
    subX = posX * 100;
    subY = posY * 100;
    sequence = frames;
  }

  public AnimatedSprite(FrameRes frames, int x, int y, int fixed) {
    this(frames, x, y);
    fixedFrame = (byte) fixed;
  }

  public FrameRes getSequence() {
    return sequence;
  }

  public void setLoopLimit(int times) {
    if (times > 0) {
      this.loopCount = 0;
      this.maxLoops = times;
    } else {
      // Only loopCount is set here and maxLoops keeps its earlier value; a negative count makes
      // update() skip the limit.
      this.loopCount = times;
    }
  }

  public void setVelocity(int dx, int dy) {
    velocityX = dx;
    velocityY = dy;
  }

  /**
   * An out-of-range seq or frame changes nothing. locked false stops a running animation, and true
   * leaves animating as it was.
   */
  public void setFrame(int seq, int frame, boolean locked) {
    if (seq >= 0
        && seq < sequence.sequences.size()
        && (frame >= 0 && frame < ((Vector) sequence.sequences.elementAt(seq)).size())) {
      sequenceIndex = seq;
      frameIndex = frame;
      if (animating) {
        animating = locked;
      }
    }
  }

  public void draw(Graphics g, int flip) {
    if (active && visible) {
      sequence.paintTransformed(g, posX, posY, fixedFrame, sequenceIndex, frameIndex,
          flip);
    }
  }

  public void drawOffset(Graphics g, int xOffset, int yOffset, int flip) {
    if (active && visible) {
      sequence.paintTransformed(g, posX - xOffset, posY - yOffset, fixedFrame, sequenceIndex,
          frameIndex, flip);
    }
  }

  /**
   * Clamps the indices to the new resource, e.g. sequenceIndex 5 with three sequences becomes 2.
   */
  public void setSequence(FrameRes frames) {
    sequence = frames;
    int maxSequences = sequence.sequences.size();
    if (sequenceIndex >= maxSequences) {
      sequenceIndex = maxSequences - 1;
    }
    int frameCount = ((Vector) sequence.sequences.elementAt(sequenceIndex)).size();
    if (frameIndex >= frameCount) {
      frameIndex = frameCount - 1;
    }
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setFixedFrame(int index) {
    fixedFrame = (byte) index;
  }

  public void setAcceleration(int xAccel, int yAccel) {
    accelX = xAccel;
    accelY = yAccel;
  }

  public void release(boolean recursive) {
    if (sequence != null) {
      if (recursive) {
        sequence.release();
      }
      ResManager.clearRes(sequence.resId);
    }
  }

  public boolean isVisible() {
    return visible;
  }

  public int getSequenceIndex() {
    return sequenceIndex;
  }

  public void setPosition(int x, int y) {
    posX = x;
    posY = y;
    subX = posX * 100;
    subY = posY * 100;
  }

  public int getFrameIndex() {
    return frameIndex;
  }

  public void playSequence(int seq, int frame) {
    setFrame(seq, frame, false);
  }

  public void update() {
    if (active) {
      // Rebuilds hundredths from posX but keeps the fraction, so direct writes to posX are
      // honoured: subX 1050 with posX set to 20 becomes 2050, then velocityX 30 gives 2080 and
      // posX 20.
      subX = (subX % 100) + (posX * 100);
      subY = (subY % 100) + (posY * 100);
      velocityX += accelX;
      velocityY += accelY;
      subX += velocityX;
      subY += velocityY;

      posX = subX / 100;
      posY = subY / 100;
    }

    if (animating) {
      if (sequenceIndex >= sequence.sequences.size()) {
        sequenceIndex = 0;
      }
      Vector currentFrames = (Vector) sequence.sequences.elementAt(sequenceIndex);

      if (System.currentTimeMillis() - lastFrameTime > (long) (sequence.flags
          * speedScale / 16)) {
        frameIndex++;
        lastFrameTime = System.currentTimeMillis();
      }

      // Each wrap counts one loop; with play(seq, 2) loopCount goes 0, 1, 2 and the third wrap
      // stops at frame 0.
      if (frameIndex >= currentFrames.size()) {
        frameIndex = 0;
        if (loopCount >= 0) {
          if (loopCount < maxLoops) {
            loopCount++;
          } else {
            animating = false;
          }
        }
      }
    }
  }

  public boolean play(int seq, int loops) {
    if (loops > 0) {
      this.loopCount = 0;
      this.maxLoops = loops;
    } else {
      this.loopCount = loops;
    }
    // Restarts only on a new sequence or when idle, so calling play() each tick keeps going;
    // playSequence clears animating, which is set again below.
    if (sequenceIndex != seq || !animating) {
      frameIndex = 0;
      playSequence(seq, frameIndex);
    }
    animating = true;
    return true;
  }

}
