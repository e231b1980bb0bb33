/*
 * Sprite holds the state of one animated board object and is reused between uses. initialize turns
 * it into a tile decoration of types 12 to 20, placed from cell indices. launch turns it into a
 * type 30 ball, placed in pixels, with a velocity taken from a heading. On each tick the caller
 * runs update, which advances tickCount and moves the sprite one pixel at a time inside a range
 * set by its type and mode. draw paints it from the LevelScreen images through
 * GameCanvas.drawClipped or Graphics.drawImage, adding gameScreen.boardTop to the board-pixel y.
 * update has no branch for type 30, so draw only reads the ball's currentX, currentY and ready,
 * while package flags such as exploding and dropping start the fade and drop animations.
 */
package mivevan;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
   /**
    * Canvas that supplies the drawing helper, random numbers and screen height; gameScreen is read
    * from it once, in the constructor.
    */
   GameCanvas view;
   LevelScreen gameScreen;
   /**
    * Direction flags for type 18 only, which bobs with bobOffset instead of offset.
    */
   private boolean bobDown;
   private boolean bobUp;
   boolean active;
   /**
    * Set to 12..20 by initialize or to 30 by launch; draw and update choose their branch from it,
    * and other values neither draw nor move.
    */
   int type;
   /**
    * Set to 6 for type 16, which copies it into offset.
    */
   private int frameLimit;
   /**
    * Column of the four-frame strip drawn for types 12 to 14; update advances it every 14th tick
    * and wraps after 3.
    */
   private int frameIndex;
   /**
    * Column count of the pause strip used by drawFade; initialize sets it to 12.
    */
   private int frames;
   /**
    * For type 30 this chooses between drawing the moving ball and playing the end effect; launch
    * clears it when speed is 0.
    */
   boolean ready;
   /**
    * Counts drawFade calls from 0 up to 4*frames-1, and each pause column is shown for four of
    * them.
    */
   private int drawFrame;
   int frameWidth;
   int frameHeight;
   boolean started;
   /**
    * When set on types 12 to 15, draw plays drawFade instead of the normal frame; initialize
    * clears it.
    */
   boolean exploding;
   /**
    * Raised by drawFade at the end of the pause strip; initialize clears it.
    */
   boolean finished;
   /**
    * Tile indices after initialize, pixel coordinates after launch.
    */
   int baseX;
   int baseY;
   /**
    * Both initialize and launch reset firstHitColumn, firstHitSide and firstHitRow to -1.
    */
   int firstHitColumn;
   int firstHitSide;
   int step;
   float speed;
   /**
    * This sprite's own cell size within the overlay image, separate from gameScreen.cellWidth and
    * cellHeight: initialize splits the overlay into 12 by 2 cells, and launch splits it into 10 by
    * 9.
    */
   private int cellWidth;
   private int cellHeight;
   /**
    * Type 16 stores its position here during initialize, and draw places the overlay from savedX
    * and savedY.
    */
   private int savedX;
   private int savedY;
   /**
    * Counts update calls; every timed step tests it with a modulus, and initialize resets it but
    * launch does not.
    */
   private int tickCount;
   /**
    * Type 16 only: alternates between 0 and 1 every 10 ticks and shifts the overlay down by that
    * many pixels.
    */
   private int frameToggle;
   /**
    * Distance swayed right of the leftmost point, kept within 0..2*gameScreen.cellHeight by
    * update.
    */
   private int horizontalOffset;
   int offset;                  // vertical offset (0..2*cellHeight)
   private int bobOffset;       // bob offset (0..2*cellHeight)
   /**
    * Negative code passed by the caller; the constructor starts it at -1, and types 16 and 18
    * leave it unchanged.
    */
   int mode;
   private boolean movingLeft;
   private boolean movingRight;
   private boolean goingUp;
   private boolean goingDown;
   /**
    * Top-left drawing point in board pixels; draw adds gameScreen.boardTop to y, and update
    * changes it one pixel at a time.
    */
   int positionX;
   int positionY;
   /**
    * Cycles through 0..3 on the same 14-tick beat as frameIndex.
    */
   private int secondFrame;
   /**
    * Ticks between one-pixel moves in the sway and bob modes; initialize sets it to 4.
    */
   private int tickInterval;
   /**
    * rising, falling and bobPos drive the five-pixel bob of type 15 when its mode is none of -1,
    * -2, -3, -4 or -7.
    */
   private boolean rising;
   private boolean falling;
   private int bobPos;
   /**
    * Fixed 3-pixel nudge added to positionX for types 12 to 15.
    */
   private int offsetX;
   int firstHitRow;
   /**
    * Start point of the ball's current step; draw centres the ball on the midpoint between the
    * previous and current positions.
    */
   float previousX;
   float previousY;
   /**
    * Where the flight began; launch sets it together with flightTime 0.
    */
   float launchX;
   float launchY;
   float velocityX;
   float velocityY;
   float currentX;
   float currentY;
   float flightTime;
   /**
    * Counts draws of the end effect after the ball stops, which runs as three columns of eight
    * draws each.
    */
   private int effectTicks;
   /**
    * Used by launch in place of Math.PI; 3.142857 is a little above π, so converted angles come
    * out slightly larger.
    */
   private double piValue = 3.142857D;
   boolean shown;
   /**
    * Set from outside to start the one-cell drop of mode -7 and of type 20; update clears it when
    * the drop completes.
    */
   boolean dropping;
   /**
    * Raised by draw once the ball's end effect has run; launch clears it.
    */
   boolean effectDone;

   public Sprite(GameCanvas view) {
      this.step = 1;
      this.finished = false;
      this.active = false;
      this.mode = -1;
      this.effectDone = false;
      // gameScreen is copied from view here, so view.gameScreen must already be set, and a later
      // replacement of view.gameScreen is not seen by this sprite.
      this.view = view;
      this.gameScreen = this.view.gameScreen;
   }

   /**
    * Resets the per-use state, so one Sprite can be used again for a new tile. tileX and tileY are
    * cell indices; they are turned into pixels using the game screen's cell size.
    */
   public final void initialize(int spriteType, int tileX, int tileY, int mode) {
      // offsetX and tickInterval are set again on every use, since update reads tickInterval for
      // each timed move.
      this.offsetX = 3;
      this.tickInterval = 4;
      this.rising = true;
      this.type = spriteType;
      this.baseX = tileX;
      this.baseY = tileY;
      this.firstHitSide = -1;
      this.firstHitColumn = -1;
      this.firstHitRow = -1;
      this.finished = false;
      this.exploding = false;
      // Cell indices become pixels: with gameScreen.cellWidth 16, tileX 3 gives pixelX 48.
      int pixelX = tileX * this.gameScreen.cellWidth;
      this.frames = 12;
      int pixelY = tileY * this.gameScreen.cellHeight;
      this.previousX = pixelX;
      this.previousY = pixelY;
      this.ready = false;
      this.drawFrame = 0;
      this.active = true;
      this.started = false;
      this.tickCount = 0;
      // The overlay is treated as a 12 by 2 grid, and type 16 draws its cells.
      this.cellWidth = this.gameScreen.overlayImage.getWidth() / 12;
      this.cellHeight = this.gameScreen.overlayImage.getHeight() / 2;
      this.speed = 20.0F;
      switch (this.type) {
         case 12:
            // Types 12 to 15 take their frame size from hudImage cut into four columns; when
            // hudImage is null, the frame size from the previous use stays.
            if(this.gameScreen.hudImage != null) {
               this.frameWidth = this.gameScreen.hudImage.getWidth() / 4;
               this.frameHeight = this.gameScreen.hudImage.getHeight();
            }

            // With gameScreen.cellHeight 16, positionY is pixelY - 24. draw then subtracts another
            // 8 and adds boardTop, so the top of the frame sits two cells above the tile row.
            this.positionX = pixelX + this.offsetX - this.gameScreen.cellHeight / 2;
            this.positionY = pixelY - (this.gameScreen.cellHeight + this.gameScreen.cellHeight / 2);
            this.ready = true;
            this.mode = mode;
            // -3 and -4 sway sideways: -3 starts at horizontal offset 0 moving right, and -4
            // starts at 2*cellHeight, the far end of the range update keeps, moving left. -1 and
            // -2 bob vertically. -7 stays still until dropping is set from outside.
            switch (this.mode) {
               case -3:
                  this.movingLeft = false;
                  this.movingRight = true;
                  this.horizontalOffset = 0;
                  break;
               case -4:
                  this.movingLeft = true;
                  this.movingRight = false;
                  this.horizontalOffset = 2 * this.gameScreen.cellHeight;
                  break;
               case -2:
                  this.goingUp = false;
                  this.goingDown = true;
                  this.offset = 0;
                  break;
               case -1:
                  this.goingUp = true;
                  this.goingDown = false;
                  // Type 12 starts mode -1 at the bottom of the full 2*cellHeight range, so its
                  // first upward run covers two cells.
                  this.offset = 2 * this.gameScreen.cellHeight;
                  break;
               case -7:
                  this.dropping = false;
                  this.offset = 0;
            }

            this.view.assets.randomInt(0, 45);
            break;
         case 13:
            if(this.gameScreen.hudImage != null) {
               this.frameWidth = this.gameScreen.hudImage.getWidth() / 4;
               this.frameHeight = this.gameScreen.hudImage.getHeight();
            }

            this.positionX = pixelX + this.offsetX - this.gameScreen.cellHeight / 2;
            this.positionY = pixelY - (this.gameScreen.cellHeight + this.gameScreen.cellHeight / 2);
            this.mode = mode;
            switch (this.mode) {
               case -3:
                  this.movingLeft = false;
                  this.movingRight = true;
                  this.horizontalOffset = 0;
                  break;
               case -4:
                  this.movingLeft = true;
                  this.movingRight = false;
                  this.horizontalOffset = 2 * this.gameScreen.cellHeight;
                  break;
               case -2:
                  this.goingUp = false;
                  this.goingDown = true;
                  this.offset = 0;
                  break;
               case -1:
                  this.goingUp = true;
                  this.goingDown = false;
                  // Here mode -1 starts at cellHeight, in the middle of the range, so the first
                  // upward run covers one cell before the bob turns.
                  this.offset = this.gameScreen.cellHeight;
                  break;
               case -7:
                  this.dropping = false;
                  this.offset = 0;
            }

            this.ready = true;
            this.view.assets.randomInt(0, 45);
            break;
         case 14:
            if(this.gameScreen.hudImage != null) {
               this.frameWidth = this.gameScreen.hudImage.getWidth() / 4;
               this.frameHeight = this.gameScreen.hudImage.getHeight();
            }

            this.positionX = pixelX + this.offsetX - this.gameScreen.cellHeight / 2;
            this.positionY = pixelY - (this.gameScreen.cellHeight + this.gameScreen.cellHeight / 2);
            this.ready = true;
            this.mode = mode;
            switch (this.mode) {
               case -3:
                  this.movingLeft = false;
                  this.movingRight = true;
                  this.horizontalOffset = 0;
                  break;
               case -4:
                  this.movingLeft = true;
                  this.movingRight = false;
                  this.horizontalOffset = 2 * this.gameScreen.cellHeight;
                  break;
               case -2:
                  this.goingUp = false;
                  this.goingDown = true;
                  this.offset = 0;
                  break;
               case -1:
                  this.goingUp = true;
                  this.goingDown = false;
                  // Mode setup matches type 13, including the mid-range start for mode -1.
                  this.offset = this.gameScreen.cellHeight;
                  break;
               case -7:
                  this.dropping = false;
                  this.offset = 0;
            }

            this.view.assets.randomInt(0, 45);
            break;
         case 15:
            if(this.gameScreen.hudImage != null) {
               this.frameWidth = this.gameScreen.hudImage.getWidth() / 4;
               this.frameHeight = this.gameScreen.hudImage.getHeight();
            }

            this.positionX = pixelX + this.offsetX - this.gameScreen.cellHeight / 2;
            this.positionY = pixelY - (this.gameScreen.cellHeight + this.gameScreen.cellHeight / 2);
            this.mode = mode;
            switch (this.mode) {
               case -3:
                  this.movingLeft = false;
                  this.movingRight = true;
                  this.horizontalOffset = 0;
                  break;
               case -4:
                  this.movingLeft = true;
                  this.movingRight = false;
                  this.horizontalOffset = 2 * this.gameScreen.cellHeight;
                  break;
               case -2:
                  this.goingUp = false;
                  this.goingDown = true;
                  this.offset = 0;
                  break;
               case -1:
                  this.goingUp = true;
                  this.goingDown = false;
                  this.offset = this.gameScreen.cellHeight;
                  break;
               case -7:
                  this.dropping = false;
                  this.offset = 0;
            }

            this.ready = true;
            this.view.assets.randomInt(0, 45);
            break;
         case 16:
            if(this.gameScreen.titleImage != null) {
               // titleImage is split into 18 columns, and the sprite sits one frame width to the
               // left of the tile.
               this.frameWidth = this.gameScreen.titleImage.getWidth() / 18;
               this.frameHeight = this.gameScreen.titleImage.getHeight();
            }

            this.positionX = pixelX - this.frameWidth;
            this.positionY = pixelY;
            this.frameLimit = 6;
            this.offset = this.frameLimit;
            this.goingUp = false;
            this.goingDown = true;
            // savedX and savedY fix where draw places the overlay for this type.
            this.savedX = this.positionX;
            this.savedY = this.positionY;
            this.ready = true;
            break;
         case 17:
            if(this.gameScreen.tileImageB != null) {
               this.frameWidth = this.gameScreen.tileImageB.getWidth();
               this.frameHeight = this.gameScreen.tileImageB.getHeight();
            }

            this.positionX = pixelX;
            this.positionY = pixelY;
            // Only -2 and -1 set a direction here; with other modes the flags and offset keep the
            // values from this Sprite's previous use (all false on a new Sprite), and type 17 then
            // stays still.
            this.mode = mode;
            switch (this.mode) {
               case -2:
                  this.goingUp = false;
                  this.goingDown = true;
                  this.offset = 0;
                  break;
               case -1:
                  this.goingUp = true;
                  this.goingDown = false;
                  this.offset = 2 * this.gameScreen.cellHeight;
            }

            this.ready = true;
            this.view.assets.randomInt(0, 45);
            break;
         case 18:
            if(this.gameScreen.arrowImage != null) {
               this.frameWidth = this.gameScreen.arrowImage.getWidth();
               this.frameHeight = this.gameScreen.arrowImage.getHeight();
            }

            this.positionX = pixelX;
            this.positionY = pixelY;
            // bobOffset starts at the end of its range while bobDown is set, so the first timed
            // update only turns the bob to bobUp, and later updates move the sprite up from its
            // lowest point.
            this.bobOffset = 2 * this.gameScreen.cellHeight;
            this.bobUp = false;
            this.bobDown = true;
            this.ready = true;
            this.view.assets.randomInt(0, 45);
            break;
         case 19:
            if(this.gameScreen.paddleImage != null) {
               this.frameWidth = this.gameScreen.paddleImage.getWidth();
               this.frameHeight = this.gameScreen.paddleImage.getHeight();
            }

            this.positionX = pixelX - this.gameScreen.cellHeight / 2;
            this.positionY = pixelY;
            this.mode = mode;
            // Any mode other than -4, including -3, sways right starting from offset 0.
            switch (this.mode) {
               case -3:
               default:
                  this.movingLeft = false;
                  this.movingRight = true;
                  this.horizontalOffset = 0;
                  break;
               case -4:
                  this.movingLeft = true;
                  this.movingRight = false;
                  this.horizontalOffset = 2 * this.gameScreen.cellHeight;
            }

            this.ready = true;
            this.view.assets.randomInt(0, 45);
            break;
         case 20:
            if(this.gameScreen.gridImage != null) {
               this.frameWidth = this.gameScreen.gridImage.getWidth();
               this.frameHeight = this.gameScreen.gridImage.getHeight();
            }

            this.positionX = pixelX;
            this.positionY = pixelY;
            this.mode = mode;
            // dropping starts false. update moves type 20 only after another class sets it true,
            // and drops it cellHeight from offset 0.
            this.dropping = false;
            this.offset = 0;
            this.goingDown = false;
            this.shown = true;
            this.ready = true;
            this.view.assets.randomInt(0, 45);
      }

      this.view.assets.randomInt(0, 1);
      // frameIndex and bobPos start from assets.randomInt rather than 0; update keeps frameIndex
      // within 0..3 after it wraps, and keeps bobPos within 0..5 after it turns.
      this.frameIndex = this.view.assets.randomInt(0, 3);
      this.bobPos = this.view.assets.randomInt(0, 5);
   }

   /**
    * heading is in degrees. The result is always a type 30 sprite at pixel coordinates x, y.
    */
   public final void launch(int spriteType, int x, int y, float speed, double heading) {
      this.firstHitSide = -1;
      this.firstHitColumn = -1;
      this.firstHitRow = -1;
      this.type = 30;
      // baseX and baseY are pixels here, unlike in initialize, where they are cell indices.
      this.baseX = x;
      this.baseY = y;
      this.previousX = x;
      this.previousY = y;
      this.speed = speed;
      // The overlay is split 10 by 9 for the ball, replacing the 12 by 2 split made by initialize.
      this.cellWidth = this.gameScreen.overlayImage.getWidth() / 10;
      this.cellHeight = this.gameScreen.overlayImage.getHeight() / 9;
      this.currentX = this.baseX;
      this.currentY = this.baseY;
      this.launchX = this.currentX;
      this.launchY = this.currentY;
      this.flightTime = 0.0F;
      // the end effect plays afresh when this ball stops again
      this.effectTicks = 0;
      this.effectDone = false;
      // degrees to radians
      heading = heading * this.piValue / 180.0D;
      // For 90 degrees, heading becomes 90 * 3.142857 / 180, about 1.5714. With speed 20, the
      // velocity is then about (0, 20). When speed is 0, velocityX and velocityY keep their
      // earlier values and the sprite is not ready, so it does not move.
      if(speed != 0.0F) {
         // In screen coordinates y grows downward, so a heading between 0 and 180 degrees gives a
         // positive velocityY and points down the screen.
         this.velocityX = (float)(speed * Math.cos(heading));
         this.velocityY = (float)(speed * Math.sin(heading));
         this.ready = true;
      } else {
         this.ready = false;
      }
   }

   public final void draw(Graphics g) {
      // Any exception while drawing this sprite is printed and not rethrown, so draw always
      // returns normally.
      try {
         switch (this.type) {
            case 12:
               // When exploding is set, drawFade replaces the normal frame and advances its own
               // counter on each draw.
               if(!this.exploding) {
                  // The frame sits cellHeight/2 above positionY, and its column comes from
                  // frameIndex, which update advances every 14 ticks.
                  this.view.drawClipped(
                          g,
                          this.gameScreen.backdropImage,
                          this.frameWidth,
                          this.frameHeight,
                          this.positionX,
                          this.positionY + this.gameScreen.boardTop - this.gameScreen.cellHeight / 2,
                          this.frameIndex * this.frameWidth,
                          0);
               } else {
                  this.drawFade(g);
               }
               break;
            case 13:
               if(!this.exploding) {
                  this.view.drawClipped(
                          g,
                          this.gameScreen.cursorImage,
                          this.frameWidth,
                          this.frameHeight,
                          this.positionX,
                          this.positionY + this.gameScreen.boardTop - this.gameScreen.cellHeight / 2,
                          this.frameIndex * this.frameWidth,
                          0);
               } else {
                  this.drawFade(g);
               }
               break;
            case 14:
               if(!this.exploding) {
                  this.view.drawClipped(
                          g,
                          this.gameScreen.shadowImage,
                          this.frameWidth,
                          this.frameHeight,
                          this.positionX,
                          this.positionY + this.gameScreen.boardTop - this.gameScreen.cellHeight / 2,
                          this.frameIndex * this.frameWidth,
                          0);
               } else {
                  this.drawFade(g);
               }
               break;
            case 15:
               if(!this.exploding) {
                  // Type 15 always draws the fourth column, 3*frameWidth, whatever the value of
                  // frameIndex.
                  this.view.drawClipped(
                          g,
                          this.gameScreen.hudImage,
                          this.frameWidth,
                          this.frameHeight,
                          this.positionX,
                          this.positionY + this.gameScreen.boardTop - this.gameScreen.cellHeight / 2,
                          3 * this.frameWidth,
                          0);
               } else {
                  this.drawFade(g);
               }
               break;
            case 16:
               // angleIndex is read from the game screen on each draw; the tile image is shown
               // while it is at most 89.
               if(this.gameScreen.angleIndex <= 89) {
                  g.drawImage(
                          this.gameScreen.tileImage,
                          this.positionX,
                          this.positionY + this.gameScreen.boardTop - this.gameScreen.cellHeight,
                          0);
               }

               // Overlay cells follow the 12 by 2 grid. angleIndex 0..11 uses row 0 at column
               // angleIndex. 12..15 uses row 1, columns 0..3. 82..89 uses row 1, columns 4..11,
               // through (angleIndex - 66) % 12; for 85, 19 % 12 gives column 7. Values 16..81
               // draw no overlay.
               if(this.gameScreen.angleIndex < 12) {
                  this.view.drawClipped(
                          g,
                          this.gameScreen.overlayImage,
                          this.cellWidth,
                          this.cellHeight,
                          this.savedX + 3,
                          this.savedY + this.frameToggle + this.view.heightOffset / 2 + this.cellHeight / 2 + this.gameScreen.cellHeight,
                          this.gameScreen.angleIndex % 12 * this.cellWidth,
                          0);
               } else if(this.gameScreen.angleIndex >= 12 && this.gameScreen.angleIndex < 16) {
                  // Every branch uses the same position, savedX + 3 and a y that includes
                  // frameToggle, so the overlay drops one pixel and comes back every 10 ticks.
                  this.view.drawClipped(
                          g,
                          this.gameScreen.overlayImage,
                          this.cellWidth,
                          this.cellHeight,
                          this.savedX + 3,
                          this.savedY + this.frameToggle + this.view.heightOffset / 2 + this.cellHeight / 2 + this.gameScreen.cellHeight,
                          this.gameScreen.angleIndex % 12 * this.cellWidth,
                          this.cellHeight);
               } else if(this.gameScreen.angleIndex > 81 && this.gameScreen.angleIndex <= 89) {
                  this.view.drawClipped(
                          g,
                          this.gameScreen.overlayImage,
                          this.cellWidth,
                          this.cellHeight,
                          this.savedX + 3,
                          this.savedY + this.frameToggle + this.view.heightOffset / 2 + this.cellHeight / 2 + this.gameScreen.cellHeight,
                          (this.gameScreen.angleIndex - 66) % 12 * this.cellWidth,
                          this.cellHeight);
               }
               break;
            case 17:
               g.drawImage(this.gameScreen.tileImageB, this.positionX, this.positionY + this.gameScreen.boardTop, 0);
               break;
            case 18:
               g.drawImage(this.gameScreen.arrowImage, this.positionX, this.positionY + this.gameScreen.boardTop, 0);
               break;
            case 19:
               g.drawImage(this.gameScreen.paddleImage, this.positionX, this.positionY + this.gameScreen.boardTop, 0);
               break;
            case 20:
               g.drawImage(this.gameScreen.gridImage, this.positionX, this.positionY + this.gameScreen.boardTop, 0);
               break;
            case 30:
               g.setColor(0);
               // While ready, the button image is drawn centred on the midpoint of this
               // tick's step. Anchor 3 is HCENTER | VCENTER.
               if(this.ready) {
                  g.drawImage(
                          this.gameScreen.buttonBackImage,
                          ((int)this.previousX + (int)this.currentX) / 2,
                          ((int)this.previousY + (int)this.currentY) / 2 + this.gameScreen.boardTop,
                          3);
               } else if(this.effectTicks / 8 >= 3) {
                  this.effectDone = true;
               } else {
                  ++this.effectTicks;
                  switch (this.effectTicks / 8) {
                     case 0:
                     case 1:
                     case 2:
                        // The ball image is a three-column strip centred on the same midpoint as
                        // the moving ball; for a 60-pixel-wide image, column 2 starts at 2*60/3 =
                        // 40.
                        this.view.drawClipped(
                                g,
                                this.gameScreen.ballImage,
                                this.gameScreen.ballImage.getWidth() / 3,
                                this.gameScreen.ballImage.getHeight(),
                                ((int)this.previousX + (int)this.currentX) / 2 - this.gameScreen.ballImage.getWidth() / 3 / 2,
                                ((int)this.previousY + (int)this.currentY) / 2 + this.gameScreen.boardTop - this.gameScreen.ballImage.getHeight() / 2,
                                this.effectTicks / 8 * this.gameScreen.ballImage.getWidth() / 3,
                                0);
                  }
               }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public final void update() {
      // Each call counts as one tick, so every timing below is measured in update calls.
      ++this.tickCount;
      // Because of the &&, frameIndex is only incremented on every 14th tick: at tickCount 14, a
      // frameIndex of 3 becomes 4 and wraps to 0.
      if(this.tickCount % 14 == 0 && ++this.frameIndex > 3) {
         this.frameIndex = 0;
      }

      if(this.tickCount % 14 == 0 && ++this.secondFrame > 3) {
         this.secondFrame = 0;
      }

      switch (this.type) {
         case 12:
            // Each move happens once per tickInterval ticks, one pixel at a time. horizontalOffset
            // goes up and down together with positionX, so positionX minus horizontalOffset stays
            // fixed. The range is bounded by 2*gameScreen.cellHeight.
            if(this.mode == -3 || this.mode == -4) {
               if(this.tickCount % this.tickInterval == 0) {
                  if(this.movingLeft) {
                     if(this.horizontalOffset > 0) {
                        --this.positionX;
                        --this.horizontalOffset;
                     } else {
                        this.movingLeft = false;
                        this.movingRight = true;
                     }
                  } else if(this.movingRight) {
                     if(this.horizontalOffset < 2 * this.gameScreen.cellHeight) {
                        ++this.horizontalOffset;
                        ++this.positionX;
                     } else {
                        this.movingLeft = true;
                        this.movingRight = false;
                     }
                  }
               }
            } else if(this.mode == -1 || this.mode == -2) {
               // The bob spends one timed step at each end turning without moving. With
               // gameScreen.cellHeight 16 and tickInterval 4, a one-way run is 32 moves, 128
               // ticks, plus 4 ticks to turn.
               if(this.tickCount % this.tickInterval == 0) {
                  if(this.goingUp) {
                     if(this.offset > 0) {
                        --this.positionY;
                        --this.offset;
                     } else {
                        this.goingUp = false;
                        this.goingDown = true;
                     }
                  } else if(this.goingDown) {
                     if(this.offset < 2 * this.gameScreen.cellHeight) {
                        ++this.offset;
                        ++this.positionY;
                     } else {
                        this.goingUp = true;
                        this.goingDown = false;
                     }
                  }
               }
            } else if(this.mode == -7 && this.dropping) {
               if(this.offset < this.gameScreen.cellHeight) {
                  ++this.offset;
                  ++this.positionY;
               } else {
                  this.dropping = false;
               }
            }
            break;
         // Types 13 and 14 follow the same sway, bob and drop rules as type 12.
         case 13:
            if(this.mode == -3 || this.mode == -4) {
               if(this.tickCount % this.tickInterval == 0) {
                  if(this.movingLeft) {
                     if(this.horizontalOffset > 0) {
                        --this.positionX;
                        --this.horizontalOffset;
                     } else {
                        this.movingLeft = false;
                        this.movingRight = true;
                     }
                  } else if(this.movingRight) {
                     if(this.horizontalOffset < 2 * this.gameScreen.cellHeight) {
                        ++this.horizontalOffset;
                        ++this.positionX;
                     } else {
                        this.movingLeft = true;
                        this.movingRight = false;
                     }
                  }
               }
            } else if(this.mode == -1 || this.mode == -2) {
               if(this.tickCount % this.tickInterval == 0) {
                  if(this.goingUp) {
                     if(this.offset > 0) {
                        --this.positionY;
                        --this.offset;
                     } else {
                        this.goingUp = false;
                        this.goingDown = true;
                     }
                  } else if(this.goingDown) {
                     if(this.offset < 2 * this.gameScreen.cellHeight) {
                        ++this.offset;
                        ++this.positionY;
                     } else {
                        this.goingUp = true;
                        this.goingDown = false;
                     }
                  }
               }
            } else if(this.mode == -7 && this.dropping) {
               if(this.offset < this.gameScreen.cellHeight) {
                  ++this.offset;
                  ++this.positionY;
               } else {
                  this.dropping = false;
               }
            }
            break;
         case 14:
            if(this.mode == -3 || this.mode == -4) {
               if(this.tickCount % this.tickInterval == 0) {
                  if(this.movingLeft) {
                     if(this.horizontalOffset > 0) {
                        --this.positionX;
                        --this.horizontalOffset;
                     } else {
                        this.movingLeft = false;
                        this.movingRight = true;
                     }
                  } else if(this.movingRight) {
                     if(this.horizontalOffset < 2 * this.gameScreen.cellHeight) {
                        ++this.horizontalOffset;
                        ++this.positionX;
                     } else {
                        this.movingLeft = true;
                        this.movingRight = false;
                     }
                  }
               }
            } else if(this.mode == -1 || this.mode == -2) {
               if(this.tickCount % this.tickInterval == 0) {
                  if(this.goingUp) {
                     if(this.offset > 0) {
                        --this.positionY;
                        --this.offset;
                     } else {
                        this.goingUp = false;
                        this.goingDown = true;
                     }
                  } else if(this.goingDown) {
                     if(this.offset < 2 * this.gameScreen.cellHeight) {
                        ++this.offset;
                        ++this.positionY;
                     } else {
                        this.goingUp = true;
                        this.goingDown = false;
                     }
                  }
               }
            } else if(this.mode == -7 && this.dropping) {
               if(this.offset < this.gameScreen.cellHeight) {
                  ++this.offset;
                  ++this.positionY;
               } else {
                  this.dropping = false;
               }
            }
            break;
         case 15:
            if(this.mode == -3 || this.mode == -4) {
               if(this.tickCount % this.tickInterval == 0) {
                  if(this.movingLeft) {
                     if(this.horizontalOffset > 0) {
                        --this.positionX;
                        --this.horizontalOffset;
                     } else {
                        this.movingLeft = false;
                        this.movingRight = true;
                     }
                  } else if(this.movingRight) {
                     if(this.horizontalOffset < 2 * this.gameScreen.cellHeight) {
                        ++this.horizontalOffset;
                        ++this.positionX;
                     } else {
                        this.movingLeft = true;
                        this.movingRight = false;
                     }
                  }
               }
            } else if(this.mode == -1 || this.mode == -2) {
               if(this.tickCount % this.tickInterval == 0) {
                  if(this.goingUp) {
                     if(this.offset > 0) {
                        --this.positionY;
                        --this.offset;
                     } else {
                        this.goingUp = false;
                        this.goingDown = true;
                     }
                  } else if(this.goingDown) {
                     if(this.offset < 2 * this.gameScreen.cellHeight) {
                        ++this.offset;
                        ++this.positionY;
                     } else {
                        this.goingUp = true;
                        this.goingDown = false;
                     }
                  }
               }
            } else if(this.mode == -7) {
               if(this.dropping) {
                  if(this.offset < this.gameScreen.cellHeight) {
                     ++this.offset;
                     ++this.positionY;
                  } else {
                     this.dropping = false;
                  }
               }
            } else if(this.tickCount % 14 == 0) {
               if(this.rising) {
                  if(this.bobPos > 0) {
                     --this.positionY;
                     --this.bobPos;
                  } else {
                     this.rising = false;
                     this.falling = true;
                  }
               } else if(this.falling) {
                  if(this.bobPos < 5) {
                     ++this.bobPos;
                     ++this.positionY;
                  } else {
                     this.rising = true;
                     this.falling = false;
                  }
               }
            }
            break;
         case 16:
            // frameToggle flips between 0 and 1 every 10 ticks, and draw adds it to the overlay's
            // y.
            if(this.tickCount % 10 == 0 && ++this.frameToggle > 1) {
               this.frameToggle = 0;
            }
            break;
         case 17:
            // Type 17 bobs across 2*gameScreen.cellHeight whatever its mode, using the goingUp and
            // goingDown set in initialize.
            if(this.tickCount % this.tickInterval == 0) {
               if(this.goingUp) {
                  if(this.offset > 0) {
                     --this.positionY;
                     --this.offset;
                  } else {
                     this.goingUp = false;
                     this.goingDown = true;
                  }
               } else if(this.goingDown) {
                  if(this.offset < 2 * this.gameScreen.cellHeight) {
                     ++this.offset;
                     ++this.positionY;
                  } else {
                     this.goingUp = true;
                     this.goingDown = false;
                  }
               }
            }
            break;
         case 18:
            // Type 18 keeps its own flags and bobOffset, so its range matches type 17's while its
            // state stays separate.
            if(this.tickCount % this.tickInterval == 0) {
               if(this.bobUp) {
                  if(this.bobOffset > 0) {
                     --this.positionY;
                     --this.bobOffset;
                  } else {
                     this.bobUp = false;
                     this.bobDown = true;
                  }
               } else if(this.bobDown) {
                  if(this.bobOffset < 2 * this.gameScreen.cellHeight) {
                     ++this.bobOffset;
                     ++this.positionY;
                  } else {
                     this.bobUp = true;
                     this.bobDown = false;
                  }
               }
            }
            break;
         case 19:
            // Type 19 sways whatever its mode, between horizontalOffset 0 and
            // 2*gameScreen.cellHeight.
            if(this.tickCount % this.tickInterval == 0) {
               if(this.movingLeft) {
                  if(this.horizontalOffset > 0) {
                     --this.positionX;
                     --this.horizontalOffset;
                  } else {
                     this.movingLeft = false;
                     this.movingRight = true;
                  }
               } else if(this.movingRight) {
                  if(this.horizontalOffset < 2 * this.gameScreen.cellHeight) {
                     ++this.horizontalOffset;
                     ++this.positionX;
                  } else {
                     this.movingLeft = true;
                     this.movingRight = false;
                  }
               }
            }
            break;
         case 20:
            if(this.dropping) {
               // The grid moves down only while its bottom edge stays above the screen height. If
               // that edge is reached first, dropping stays true and the grid stops where it is.
               if(this.positionY + this.gameScreen.gridImage.getHeight() + this.gameScreen.boardTop < this.view.getHeight()) {
                  if(this.offset < this.gameScreen.cellHeight) {
                     ++this.offset;
                     ++this.positionY;
                  } else {
                     // goingDown becomes true only when the full one-cell drop completes; in this
                     // class only initialize sets it back to false.
                     this.goingDown = true;
                     this.dropping = false;
                  }
               }
            }
      }

   }

   /**
    * Plays the 12-column pause strip once, one column per four calls. finished is raised once
    * drawFrame reaches 47, in column 11, the last. The sprite is drawn one quarter frame left of
    * positionX, and one third of the image height below its board position.
    */
   private void drawFade(Graphics g) {
      // drawFrame is advanced before drawing. With 12 frames, drawFrame 1..3 shows column 0 and
      // 44..47 shows column 11. After 47 it stops growing, and each later call sets finished again
      // while column 11 stays on screen.
      if(this.drawFrame < 4 * this.frames - 1) {
         ++this.drawFrame;
      } else {
         this.finished = true;
      }

      g.setColor(0);
      // Each column is pauseImage width / frames wide, and the source x is drawFrame/4 columns in:
      // a 240-pixel strip at drawFrame 47 gives 11 * 240 / 12 = 220.
      this.view.drawClipped(
              g,
              this.gameScreen.pauseImage,
              this.gameScreen.pauseImage.getWidth() / this.frames,
              this.gameScreen.pauseImage.getHeight(),
              this.positionX - this.gameScreen.pauseImage.getWidth() / this.frames / 4,
              this.positionY + this.gameScreen.boardTop + this.gameScreen.pauseImage.getHeight() / 3,
              this.drawFrame / 4 * this.gameScreen.pauseImage.getWidth() / this.frames,
              0);

   }
}
