/*
 * Plays and draws frame-based animations built from short and byte tables. A sequence lists
 * frames, each frame names a part set, and each part names a source rectangle in one of
 * GameScreen.spriteImages. setData or copy supplies the tables, and playSequence is called once
 * per tick to step the frame. draw renders the current frame's parts, with flips combined from the
 * frame, the sequence and the part. Playback counters belong to each instance, while copies share
 * the tables.
 */
import javax.microedition.lcdui.Graphics;

public final class Animation {
	/**
	 * Per sequence, five shorts per frame: x and y offset, slot 2, flip bits, and an index into
	 * partTable and partInfo; slot 2 of the first group is read as the hold count for every frame.
	 */
	private short[][] frames;
	/**
	 * Per sequence: [0] is the frame count and [1] holds flip bits OR-ed into every frame's own
	 * flip.
	 */
	private short[][] sequences;
	public short currentFrame;
	private short sequenceIndex;
	/**
	 * Per part set, six bytes per part: bytes 1 to 5 are the image index, partOffsets row, part
	 * flip, and x and y offset; byte 0 is not read here.
	 */
	private byte[][] partTable;
	/**
	 * Per part set: part count, then the set's width and height, which are used to mirror parts.
	 */
	private short[][] partInfo;
	/**
	 * Rows of source x, y, width and height inside the sprite image.
	 */
	private byte[][] partOffsets;
	private int frameCount;
	private int partCount;
	private int offsetCount;
	private int sequence;
	private int lastSequence;
	private boolean playing;
	private int repeatCount;
	public int originX;
	public int originY;
	public boolean visible;

	public Animation() {
		this.init(0, 0, true);
	}

	/**
	 * Only references are stored; the three counts are taken from the array lengths.
	 */
	public final void setData(short[][] frames, short[][] sequences, byte[][] partTable, short[][] partInfo, byte[][] partOffsets) {
		this.frames = frames;
		this.frameCount = frames.length;
		this.sequences = sequences;
		this.partTable = partTable;
		this.partInfo = partInfo;
		this.partCount = partInfo.length;
		this.partOffsets = partOffsets;
		this.offsetCount = partOffsets.length;
	}

	/**
	 * The copy shares the same table arrays but starts with fresh playback, origin 0,0 and visible
	 * set.
	 */
	public final Animation copy() {
		Animation instance = new Animation();
		instance.frames = this.frames;
		instance.frameCount = this.frameCount;
		instance.sequences = this.sequences;
		instance.partTable = this.partTable;
		instance.partInfo = this.partInfo;
		instance.partCount = this.partCount;
		instance.partOffsets = this.partOffsets;
		instance.offsetCount = this.offsetCount;
		return instance;
	}

	private void init(int originX, int originY, boolean visible) {
		this.playing = true;
		this.sequence = 0;
		this.lastSequence = 0;
		this.visible = visible;
		this.setOrigin(originX, originY);
		this.resetPlayback();
	}

	private void setOrigin(int x, int y) {
		this.originX = x;
		this.originY = y;
	}

	public final boolean isSequenceDone() {
		return this.isLastFrame(this.sequence);
	}

	private boolean isLastFrame(int frameIndex) {
		// True for one call per loop: when the last frame is shown with its hold counter at the
		// limit; the next looping step wraps to frame 0.
		return this.currentFrame == this.sequences[frameIndex][0] - 1 && this.repeatCount == this.frames[frameIndex][2];
	}

	public final void resetPlayback() {
		this.currentFrame = 0;
		this.sequenceIndex = 0;
		this.repeatCount = 0;
	}

	private void advanceFrame(int frameIndex, boolean shouldLoop) {
		// currentFrame takes the index chosen by the previous call, so a new index shows one call
		// later. With 3 frames and hold 1, calls 1-2 show frame 0, 3-4 frame 1 and 5-6 frame 2,
		// and call 6 wraps the index; each frame lasts hold + 1 calls.
		this.currentFrame = this.sequenceIndex;
		// Without looping both counters stay put, so the frame freezes.
		if (shouldLoop) {
			++this.repeatCount;
			if (this.repeatCount > this.frames[frameIndex][2]) {
				this.repeatCount = 0;
				// The post-increment compares the old index: with 3 frames, old index 2 gives 0,
				// while old index 1 gives the incremented 2.
				this.sequenceIndex = (short) (this.sequenceIndex++ >= this.sequences[frameIndex][0] - 1 ? 0 : this.sequenceIndex);
			}
		}
	}

	public final void playSequence(int sequence, boolean shouldLoop) {
		this.playAt(this.originX, this.originY, sequence, shouldLoop);
	}

	private void playAt(int x, int y, int sequence, boolean shouldLoop) {
		this.playing = shouldLoop;
		this.sequence = sequence;
		// Switching sequence restarts from frame 0, but replaying the same one keeps its position,
		// so callers can call this every tick.
		if (this.lastSequence != this.sequence) {
			this.resetPlayback();
			this.lastSequence = this.sequence;
		}

		this.setOrigin(x, y);
		this.advanceFrame(this.sequence, this.playing);
	}

	public final void draw(int x, int y, Graphics g) {
		   if (!this.visible) return;

		        short currentFrameIndex = this.currentFrame;
		        // Each frame is five shorts, so frame 2 starts at slot 10.
		        short frameX = this.frames[sequence][currentFrameIndex * 5 + 0];
		        short frameY = this.frames[sequence][currentFrameIndex * 5 + 1];
		        short frameIndex = this.frames[sequence][currentFrameIndex * 5 + 4];
		        int flip = this.frames[sequence][currentFrameIndex * 5 + 3] | this.sequences[sequence][1];

		        byte[] partRow = this.partTable[frameIndex];
		        short[] partInfo = this.partInfo[frameIndex];

		        short partCount = partInfo[0];
		        short partWidth = partInfo[1];
		        short partHeight = partInfo[2];

		        int transform = 0, partX, partY, rotation = 0;

		        for (int partIdx = 0; partIdx < partCount; ++partIdx) {
		            byte imageIndex = partRow[partIdx * 6 + 1];
		            byte offsetIndex = partRow[partIdx * 6 + 2];
		            byte transformIndex = partRow[partIdx * 6 + 3];
		            byte partXOffset = partRow[partIdx * 6 + 4];
		            byte partYOffset = partRow[partIdx * 6 + 5];

		            byte offsetX = this.partOffsets[offsetIndex][0];
		            byte offsetY = this.partOffsets[offsetIndex][1];
		            byte offsetWidth = this.partOffsets[offsetIndex][2];
		            byte offsetHeight = this.partOffsets[offsetIndex][3];

		            partX = partXOffset;
		            partY = partYOffset;

		            switch (flip) {
		                case 1: // horizontal flip
		                    // Mirrors the part inside the set's box: a part 10 wide at x 4 in a
		                    // set 40 wide lands at x 26.
		                    partX = partWidth - partXOffset - offsetWidth;
		                    break;
		                case 2: // vertical flip
		                    partY = partHeight - partYOffset - offsetHeight;
		                    break;
		                case 3: // both flips
		                    partX = partWidth - partXOffset - offsetWidth;
		                    partY = partHeight - partYOffset - offsetHeight;
		                    break;
		            }

		            int drawX = partX + originX + x + frameX;
		            int drawY = partY + originY + y + frameY;

		            // Parts wholly off the 240 by 320 screen are not drawn.
		            if (drawX >= 240 || drawY >= 320 || drawX + offsetWidth <= 0 || drawY + offsetHeight <= 0) {
		                continue;
		            }

		            // Determine rotation/transform
		            if (flip == transformIndex) {
		                // Equal flips on frame and part cancel. If either one is 0, the other is
		                // used; otherwise they combine, e.g. 1 and 2 give both flips.
		                transform = 0;
		            } else if (flip == 0 || transformIndex == 0) {
		                transform = flip + transformIndex;
		            } else {
		                // Flip 3 with part flip 1 gives 3 ^ 1 = 2, vertical only, because the
		                // horizontal flips cancel.
		                transform = flip ^ transformIndex;
		            }

		            // Transforms 0 to 3 become the numeric codes that
		            // GameScreen.drawTransformedImage takes.
		            switch (transform) {
		                case 0:
		                    rotation = 0;
		                    break;
		                case 1:
		                    rotation = 8192;
		                    break;
		                case 2:
		                    rotation = 16384;
		                    break;
		                case 3:
		                    rotation = 180;
		                    break;
		            }

		            GameScreen.drawTransformedImage(g, GameScreen.spriteImages[imageIndex],
		                    offsetX, offsetY, offsetWidth, offsetHeight, drawX, drawY, rotation);
		        }
		    }
}
