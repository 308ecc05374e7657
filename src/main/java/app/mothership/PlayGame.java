/*
 * Runs one battle on a MIDP canvas: the player's tower moves about the lower screen, fires stored
 * items up at descending enemies, gathers what killed enemies release, and takes hits from two
 * falling bombs and from touching enemies. update() loads level stats and the wave table, and
 * buildWave() turns one wave of that table into a shuffled enemies array. render() is called per
 * frame; it is both the simulation and the drawing pass, calling the update and draw helpers in a
 * fixed order while state is 0. The key and pointer handlers only change state, the selected slot
 * and the held-direction arrays, which render reads on the next frame. drawResult writes gained
 * experience, money and campaign progress back to MainMID.config once per battle.
 */
package app.mothership;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all battle state in fields that the private helpers read and write directly. The helpers
 * depend on render calling them in one order per frame, not on parameters.
 */
public final class PlayGame extends BaseScreen {
   /**
    * Radius of the ultimate's area effect, set to half the per-level radius table value; it also
    * names the ld_ ring image and picks the effectOffsets row.
    */
   private int ultRadius = 0;
   /**
    * Centre of the tower; the movement clamps in render keep it below the top bar and mostly on
    * screen.
    */
   private int playerX;
   private int playerY;
   /**
    * Sprite size of the chosen tower type, used to centre its image and to clamp movement.
    */
   private int baseWidth;
   private int baseHeight;
   /**
    * Item slots: [slot][0] is the item id (drawHud treats a negative id as empty) and [slot][1]
    * the remaining charges. The constructor replaces this array with the caller's array, so charge
    * changes land in that same array.
    */
   private int[][] skills = new int[6][2];
   /**
    * Slot that fire() spends from; fire() and keys 1 and 3 move it to a slot that still has
    * charges when one exists.
    */
   private int selectedSlot = 0;
   /**
    * Current ultimate energy; kills refill it up to getMaxMana and drawTower drains 2 per playing
    * frame while the ultimate is on.
    */
   private int mana = 0;
   /**
    * Tower hit points; any bomb or contact hit that brings it to zero or below sets state 1
    * (defeat).
    */
   private int hp = 0;
   /**
    * Saved experience read at construction; here it is only used to derive levelIndex.
    */
   private int exp = 0;
   private int maxMana = 0;
   private int maxHp = 0;
   /**
    * Row used in every per-level table (hp, radius, speed, mana, bonus); derived from exp by
    * getLevelForExp.
    */
   private int levelIndex = 0;
   /**
    * Pixels moved per frame for each held direction; checkPlayerHits halves it while an enemy
    * touches the tower.
    */
   private int moveSpeed = 0;
   /**
    * 1, 2 or 3; selects sprites, hit box, stat tables and what the ultimate does to enemies.
    */
   private int towerType = 1;
   /**
    * N, L or R; picks the tower frames, and R is drawn mirrored.
    */
   private String facing = "N";
   private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private Random random = new Random();
   /**
    * Campaign stage from config gk_curr; /5 and %5 pick the levelData chapter and stage, and the
    * HUD shows both.
    */
   private int stageIndex = 0;
   /**
    * 1-based wave counter; the battle is won once it passes waveData[0].
    */
   private int waveNumber = 1;
   /**
    * Parsed wave table: [0] wave count, [1] and [2] the spawn gap range, [3] a gap percentage,
    * then groups of five per enemy type holding type, wave 1 count, wave 2 count, a pool shared by
    * the middle waves and the last wave's count.
    */
   private int[] waveData;
   /**
    * Per-enemy distance counter that grows by the enemy's speed each frame once spawned, whether
    * or not the enemy is slowed or held; updateWave compares it with the next enemy's spawn gap.
    */
   private int[] enemyY;
   // per enemy: type, status, hp, x, y, spawn gap, frame, shield
   private int[][] enemies;
   // per enemy: two attached items (id, hp, frame) plus their starting hp
   private int[][] enemyAttacks;
   /**
    * Player shots in flight, each {item id, x, y, frame}; they rise until they attach to an enemy
    * or pass the top bar.
    */
   private Vector shots = new Vector();
   /**
    * Items released by killed enemies, laid out like shots, falling until collected or lost below
    * the screen.
    */
   private Vector drops = new Vector();
   /**
    * Released items whose id/2 is 4; laid out like shots, but moveMissiles steers them toward the
    * tower.
    */
   private Vector missiles = new Vector();
   /**
    * Next enemy to activate; clamped at the last index once reached.
    */
   private int spawnIndex = 0;
   /**
    * Ultimate animation step: 1 to 3 expanding particles, 4 and 5 the fixed ring, 6 the looping
    * ring.
    */
   private int ultStep = 0;
   /**
    * Sub-frame of the looping ultimate step; drawUltimate cycles 0 to 2 and key 8 steps it through
    * 0 to 3.
    */
   private int ultFrame = 0;
   private boolean ultActive = false;
   /**
    * Cycles 0 to 2 to choose nl_1, nl_2 or nl_3 for the mana bar while the ultimate is on.
    */
   private int manaBarFrame = 0;
   /**
    * Per-enemy tick counter that advances only while items are attached; its remainder mod 6
    * drives the hit flash and mod 10 the icon blink.
    */
   private int[] animTicks = null;
   /**
    * Frame index into the tower's animation, shared by all facings.
    */
   private int towerFrame = 0;
   private ImageNames imageNames = new ImageNames();
   /**
    * One explosion frame counter shared by all dying enemies, so when several die at once it
    * advances once per dying enemy per frame.
    */
   private int deathFrame = 0;
   /**
    * Time the D bomb was last scheduled; with shotADelay in whole seconds it decides when the next
    * one launches.
    */
   private long lastShotATime = 0L;
   private long lastShotBTime = 0L;
   /**
    * Seconds to wait before each bomb launches, drawn by scheduleShotA and scheduleShotB.
    */
   private int shotADelay = 0;
   private int shotBDelay = 0;
   /**
    * {x, y, dx, dy} of the live D bomb, or null when none is in flight; shotB is the same for the
    * X bomb.
    */
   private int[] shotA = null;
   private int[] shotB = null;
   private int shotAFrame;
   private int shotBFrame = 0;
   /**
    * Set once the last enemy of the wave is dead or escaped; waveEndTime then starts the
    * two-second wait before the next wave.
    */
   private boolean waveEnding = false;
   private long waveEndTime = System.currentTimeMillis();
   /**
    * Escaped enemies per wave, sized to waveData[0]; their sum against allowedEscapes decides
    * defeat and the HUD's remaining number.
    */
   private int[] escapedPerWave = null;
   /**
    * Escape limit read from config fys in update().
    */
   private int allowedEscapes = 0;
   /**
    * Screen state: 0 playing, 1 defeat panel, 2 victory panel, 3 return to menu, 4 pause menu, 9
    * start, 10 dialog, 15 ending animation.
    */
   private int state = 9;
   /**
    * Becomes 1 after drawResult has written the result, because drawResult runs every frame while
    * a panel is up.
    */
   private int resultSaved = 0;
   /**
    * Top-left corner of the b3 panel used by the result panels, the pause menu and the dialog
    * text.
    */
   private int[] panelOrigin = new int[]{11, 116};
   /**
    * Battle statistics shown on the result panel; gainedExp and gainedMoney are also added to
    * config there.
    */
   private int ufoKills;
   private int monstersLost;
   private int gainedExp;
   private int gainedMoney;
   /**
    * Menu row: 0 music toggle, 1 resume from pause or main menu from state 3, 2 main menu.
    */
   private int menuIndex = 0;
   /**
    * Time of the last shot, used for fire()'s 300 ms cooldown.
    */
   private long lastShoot = System.currentTimeMillis();
   /**
    * Key codes of held direction keys by slot, 0 up, 1 down, 2 left, 3 right; zero means released,
    * and several can be held at once.
    */
   private int[] keyHeld = new int[4];
   private String bgImage = null;
   /**
    * Per-enemy {x, y, value} of the floating damage number.
    */
   private int[][] damageLabels = null;
   /**
    * Saved exp and money at construction; the HUD shows these plus what this battle has gained.
    */
   private int baseExp = Integer.parseInt(MainMID.config.get("exp")[0]);
   private int baseMoney = Integer.parseInt(MainMID.config.get("money")[0]);
   private int spareCounter = 0;
   /**
    * Dialogue lines; even indices are drawn with the bos portrait on the right, odd ones with
    * rentou on the left.
    */
   private String[] introLines;
   private String[] outroLines;
   private int introIndex;
   /**
    * Position of the ship in the ending animation (state 15).
    */
   private int endShipX;
   private int endShipY;
   /**
    * Offsets from the ship at which the flame sprite is drawn; flameOffsetIndex cycles 0 to 2.
    */
   private int[][] flameOffsets;
   private int flameFrame;
   private int flameOffsetIndex;
   private boolean endingDone;
   /**
    * Built on the first HUD draw; the row index is the region number that handleKeys tests.
    */
   private int[][] touchRegions;
   /**
    * 1 while a direction region is pressed, in the same slot order as keyHeld; any release during
    * play clears all four.
    */
   private int[] touchHeld;
   private boolean outroPending;
   private int portraitFrame;
   /**
    * Frames since the dialog line last changed; a line advances once its timer passes 30.
    */
   private int introTimer;
   private int outroIndex;
   private int outroTimer;
   /**
    * Set by a bomb hit and cleared after one HUD draw, so the tower flash lasts one frame.
    */
   private boolean shotFlash;
   private boolean hitFlash;
   /**
    * Contact hits so far; drawHud shows the contact flash for two of every six.
    */
   private int hitCount;
   /**
    * Five cloud positions, scrolled in render and drawn in drawProjectiles; each wraps inside its
    * own height and x band.
    */
   private int cloud1X;
   private int cloud1Y;
   private int cloud2X;
   private int cloud2Y;
   private int cloud3X;
   private int cloud3Y;
   private int cloud4X;
   private int cloud4Y;
   private int cloud5X;
   private int cloud5Y;
   /**
    * Top of the first background tile, kept between minus the image height plus one and 0 by
    * drawScrollingBg.
    */
   private int bgScroll;

   /**
    * The caller supplies the tower type and the skills array the battle spends from and adds to;
    * stats and waves are loaded later in update().
    */
   public PlayGame(int towerType, int[][] skills) {
      this.introLines = new String[]{"呼叫鲁卡斯…… 你是否到达指定作战位置？听见请回答，完毕！", "您呼叫的用户不在服务区，请您稍后再拨……", "都什么时候啦还在玩？现在可是生死存亡之际啊！", "R博士，我已经到达指定位置，可以随时进入战斗状态。", "探子回报：敌人已经进入攻击范围，现在派你去干掉他们。", "（嘀咕）不就在眼前吗？至于探子回报吗？", "嘀咕什么那？速度出发！", "Yes Sir"};
      this.outroLines = new String[]{"刚刚的表现不错，乘胜追击！把他们赶出摩卡星系！", "刚刚好悬啊，还好我命大，哎，命苦啊，还要战斗啊……", "谁让你是我们的守护神的，快去快回。", "了解。"};
      this.introIndex = 0;
      // Centres the ending ship horizontally; the ending animation jitters it around this x.
      this.endShipX = (GameConfig.screenWidth - this.getImage("fd0").getWidth()) / 2;
      this.endShipY = 50;
      this.flameOffsets = new int[][]{{20, 20}, {40, 50}, {100, 30}, {60, 50}};
      this.flameFrame = 0;
      this.endingDone = false;
      this.touchRegions = null;
      this.touchHeld = new int[4];
      this.outroPending = false;
      this.portraitFrame = 0;
      this.introTimer = 0;
      this.outroIndex = 0;
      this.outroTimer = 0;
      this.hitFlash = false;
      this.hitCount = 0;
      this.cloud1X = 20;
      this.cloud1Y = 100;
      this.cloud2X = 80;
      this.cloud2Y = 150;
      this.cloud3X = 180;
      this.cloud3Y = 70;
      this.cloud4X = 60;
      this.cloud4Y = 100;
      this.cloud5X = 150;
      this.cloud5Y = 150;
      this.bgScroll = 0;
      // gk_curr is both the campaign stage and, in the dialog code, the switch between intro lines
      // (0) and outro lines (1).
      this.stageIndex = Integer.parseInt(MainMID.config.get("gk_curr")[0]);
      this.exp = Integer.parseInt(MainMID.config.get("exp")[0]);
      this.towerType = towerType;
      this.skills = skills;
      this.gainedMoney = 0;
      this.gainedExp = 0;
      this.monstersLost = 0;
      this.ufoKills = 0;
      // No direction key starts held.
      this.keyHeld[3] = this.keyHeld[2] = this.keyHeld[1] = this.keyHeld[0] = 0;
      this.bgImage = "bg4.png";
      // Battle music runs in mode 1; the paths back to the main menu switch the player to mode 0.
      if(GameConfig.musicOn) {
         GameConfig.musicMode = 1;
         Audio.musicPlayer.setMode(GameConfig.musicMode);
         Audio.musicPlayer.play();
      }

   }

   /**
    * Fills enemies for the current waveNumber from waveData. It needs at least one type group
    * (nine values); otherwise no array is built, but resetEnemies still runs.
    */
   private void buildWave() {
      // Cleared so updateWave can detect the end of the wave being built.
      this.waveEnding = false;
      if(this.waveData != null && this.waveData.length >= 9) {
         this.spawnIndex = 0;

         try {
            // Each enemy of the wave is written as one int type code into a byte buffer, so the
            // total is known before the arrays are sized.
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);

            // Number of type groups is (length - 4) / 5; e.g. the 34 values of the free-play table
            // give 6 groups.
            for(int group = 0; group < (this.waveData.length - 4) / 5; ++group) {
               // Waves 1 and 2 and the last wave take fixed counts. The tests run in this order,
               // so in a two-wave table the last wave uses the wave 2 count.
               if(this.waveNumber == 1) {
                  int count = this.waveData[5 + group * 5];
                  for(int i = 0; i < count; ++i) {
                     dataOut.writeInt(this.waveData[4 + group * 5]);
                  }
               } else if(this.waveNumber == 2) {
                  int count = this.waveData[6 + group * 5];
                  for(int i = 0; i < count; ++i) {
                     dataOut.writeInt(this.waveData[4 + group * 5]);
                  }
               } else if(this.waveNumber == this.waveData[0]) {
                  int count = this.waveData[8 + group * 5];
                  for(int i = 0; i < count; ++i) {
                     dataOut.writeInt(this.waveData[4 + group * 5]);
                  }
               } else if(this.waveNumber == this.waveData[0] - 1) {
                  for(int i = 0; i < this.waveData[7 + group * 5]; ++i) {
                     dataOut.writeInt(this.waveData[4 + group * 5]);
                  }
               } else {
                  // Middle waves take 70% to 130% of an even share of the pool and remove it from
                  // the table; e.g. pool 30, 7 waves, wave 3: 30/4 = 7, then 7*(3+7)/10 = 7 when
                  // randomInt returns 3, leaving 23.
                  int remaining = this.waveData[7 + group * 5];
                  int count = remaining / (this.waveData[0] - this.waveNumber) * (this.randomInt(7) + 7) / 10;
                  this.waveData[7 + group * 5] -= count;

                  for(int i = 0; i < count; ++i) {
                     dataOut.writeInt(this.waveData[4 + group * 5]);
                  }
               }
            }

            dataOut.flush();
            // Four bytes per written int.
            int total = byteOut.size() / 4;
            dataOut.close();
            if(byteOut.size() / 4 == total) {
               // Reads the type codes back into a plain array in written order, group by group,
               // before shuffling.
               ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
               DataInputStream dataIn = new DataInputStream(byteIn);
               int[] types = new int[total];

               for(int i = 0; i < total; ++i) {
                  types[i] = dataIn.readInt();
               }

               byteOut.close();
               byteIn.close();
               dataIn.close();

               // shuffle the spawn order
               for(int i = 0; i < total; ++i) {
                  // Swaps two random positions, as many times as there are enemies.
                  int first = this.randomInt(total);
                  int second = this.randomInt(total);
                  int swap = types[first];
                  types[first] = types[second];
                  types[second] = swap;
               }

               // Each x is chained from the previous enemy's x so neighbours keep apart.
               int lastX = 0;
               this.enemies = new int[total][8];
               this.enemyY = new int[total];
               this.damageLabels = new int[total][3];
               for(int i = 0; i < total; ++i) {
                  this.enemies[i][0] = types[i];
                  this.enemies[i][1] = 0;
                  this.enemies[i][2] = GameConfig.monsterHp[this.enemies[i][0] - 30];
                  // Each enemy sits 45 to 150 px right of the previous one, wrapped into 0..194;
                  // e.g. lastX 100 and randomInt 50 give (50+45+100)%195 = 0.
                  this.enemies[i][3] = (this.randomInt(106) + 45 + lastX) % 195;
                  lastX = this.enemies[i][3];
                  // Every enemy starts above the playfield at -40 with status 0 until updateWave
                  // spawns it.
                  this.enemies[i][4] = -40;
                  this.enemyY[i] = this.enemies[i][4];
                  // Spawn gap: a random value in the table range scaled by waveData[3] percent,
                  // then scaled again once per earlier enemy, so later gaps shrink when the
                  // percentage is below 100. With 0..80 and 80%, randomInt 50 gives 40, and at
                  // index 2 that becomes 32, then 25.
                  this.enemies[i][5] = this.randomInt(this.waveData[2] - this.waveData[1] + 1) * this.waveData[3] / 100 + this.waveData[1];

                  for(int j = 0; j < i; ++j) {
                     this.enemies[i][5] = this.enemies[i][5] * this.waveData[3] / 100;
                  }

                  // Two short gaps in a row are not kept: if both this and the previous gap are
                  // under 45, this one grows by 45.
                  if(i > 0 && this.enemies[i - 1][5] < 45 && this.enemies[i][5] < 45) {
                     this.enemies[i][5] += 45;
                  }

                  this.enemies[i][6] = 0;
                  this.enemies[i][7] = 0;
                  // Types 36 to 38 ((type-30)/3 == 2) get a shield from eliteHp, indexed from 36.
                  if((this.enemies[i][0] - 30) / 3 == 2) {
                     this.enemies[i][7] = GameConfig.eliteHp[this.enemies[i][0] - 36];
                  }
               }
            }
         } catch (Exception e) {
            // Any exception ends the build where it happened; resetEnemies below still runs.
            ;
         }
      }

      // Attachments, shots and drops are reset on every call, whether or not a new array was
      // built.
      this.resetEnemies();
   }

   public final void onKeyPressed(int key) {
      this.handleKey(key, true);
   }

   public final void onKeyReleased(int key) {
      this.handleKey(key, false);
   }

   /**
    * Shared by key press and release. In play, presses trigger actions and record held directions,
    * and releases clear them. States 3 and 4 drive the three-row menu, and in states 1 and 2
    * releasing fire goes to state 3, which render turns into a return to the main menu.
    */
   private synchronized void handleKey(int key, boolean pressed) {
      if(pressed) {
         if(this.state == 0) {
            // Keys that are not directions act once per press.
            if(this.canvas.getGameAction(key) != Canvas.UP && this.canvas.getGameAction(key) != Canvas.LEFT && this.canvas.getGameAction(key) != Canvas.DOWN && this.canvas.getGameAction(key) != Canvas.RIGHT) {
               // Keys 1 and 3 move the selection to the nearest slot that has charges; if none has
               // any, it stays put.
               if(key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3) {
                  if(key == Canvas.KEY_NUM1) {
                     // Key 1 searches backwards with wrap-around; e.g. from slot 1 with six slots
                     // it checks 0, then 5, 4, 3, 2, and last slot 1 itself.
                     for(int i = 1; i <= this.skills.length; ++i) {
                        if(this.skills[this.selectedSlot - i >= 0?(this.selectedSlot - i) % this.skills.length:(this.selectedSlot - i + this.skills.length) % this.skills.length][1] > 0) {
                           this.selectedSlot = this.selectedSlot - i >= 0?(this.selectedSlot - i) % this.skills.length:(this.selectedSlot - i + this.skills.length) % this.skills.length;
                           return;
                        }
                     }

                     return;
                  }

                  // Key 3 does the same forwards.
                  for(int i = 1; i <= this.skills.length; ++i) {
                     if(this.skills[(this.selectedSlot + i) % this.skills.length][1] > 0) {
                        this.selectedSlot = (this.selectedSlot + i) % this.skills.length;
                        return;
                     }
                  }

                  return;
               }

               // Fire and key 5 share fire(), which has its own cooldown.
               if(this.canvas.getGameAction(key) == Canvas.FIRE || key == Canvas.KEY_NUM5) {
                  this.fire();
                  return;
               }

               if(key == Canvas.KEY_NUM9) {
                  this.toggleUltimate();
                  return;
               }

               // Key 8 steps the looping ultimate sub-frame through 0 to 3.
               if(key == Canvas.KEY_NUM8) {
                  ++this.ultFrame;
                  if(this.ultFrame > 3) {
                     this.ultFrame = 0;
                     return;
                  }
               } else if(key == -6) {
                  this.menuIndex = 0;
                  this.state = 4;
                  return;
               }
            } else {
               // A direction press stores its key code so render keeps moving the tower while it
               // is held.
               if(this.canvas.getGameAction(key) == Canvas.UP) {
                  this.keyHeld[0] = key;
                  return;
               }

               if(this.canvas.getGameAction(key) == Canvas.DOWN) {
                  this.keyHeld[1] = key;
                  return;
               }

               if(this.canvas.getGameAction(key) == Canvas.LEFT) {
                  this.keyHeld[2] = key;
                  return;
               }

               if(this.canvas.getGameAction(key) == Canvas.RIGHT) {
                  this.keyHeld[3] = key;
                  return;
               }
            }
         } else if(this.state != 3 && this.state != 4) {
            if(this.state == 9) {
               return;
            }
         } else {
            // Up and down wrap the selection over rows 0 to 2.
            if(this.canvas.getGameAction(key) == Canvas.UP) {
               --this.menuIndex;
               if(this.menuIndex < 0) {
                  this.menuIndex = 2;
               }
            }

            if(this.canvas.getGameAction(key) == Canvas.DOWN) {
               ++this.menuIndex;
               if(this.menuIndex > 2) {
                  this.menuIndex = 0;
               }
            }

            // Fire confirms the highlighted row.
            if(this.canvas.getGameAction(key) == Canvas.FIRE) {
               // Row 0 flips music; turning it on restarts the player in mode 1, turning it off
               // stops it.
               if(this.menuIndex == 0) {
                  if(this.canvas.getGameAction(key) == Canvas.FIRE) {
                     GameConfig.musicOn = !GameConfig.musicOn;
                  }

                  if(!GameConfig.musicOn) {
                     Audio.musicPlayer.stop();
                  }

                  if(GameConfig.musicOn) {
                     GameConfig.musicMode = 1;
                     Audio.musicPlayer.setMode(GameConfig.musicMode);
                     Audio.musicPlayer.play();
                     return;
                  }
               } else if(this.menuIndex == 1) {
                  if(this.state == 3) {
                     if(GameConfig.musicOn) {
                        GameConfig.musicMode = 0;
                        Audio.musicPlayer.setMode(GameConfig.musicMode);
                        Audio.musicPlayer.play();
                     }

                     DrawUtil.backToMenu(this.graphics, this.canvas);
                     return;
                  }

                  if(this.state == 4) {
                     this.state = 0;
                     return;
                  }
               } else if(this.menuIndex == 2) {
                  if(GameConfig.musicOn) {
                     GameConfig.musicMode = 0;
                     Audio.musicPlayer.setMode(GameConfig.musicMode);
                     Audio.musicPlayer.play();
                  }

                  DrawUtil.backToMenu(this.graphics, this.canvas);
                  return;
               }
            }
         }
      } else if(this.state == 1) {
         if(this.canvas.getGameAction(key) == Canvas.FIRE) {
            this.menuIndex = 0;
            this.state = 3;
            return;
         }
      } else if(this.state == 2) {
         if(this.canvas.getGameAction(key) == Canvas.FIRE) {
            this.menuIndex = 0;
            this.state = 3;
            return;
         }
      } else if(this.state == 0 && (this.canvas.getGameAction(key) == Canvas.UP || this.canvas.getGameAction(key) == Canvas.LEFT || this.canvas.getGameAction(key) == Canvas.DOWN || this.canvas.getGameAction(key) == Canvas.RIGHT)) {
         if(this.canvas.getGameAction(key) == Canvas.UP) {
            this.keyHeld[0] = 0;
         } else if(this.canvas.getGameAction(key) == Canvas.DOWN) {
            this.keyHeld[1] = 0;
         } else if(this.canvas.getGameAction(key) == Canvas.LEFT) {
            this.keyHeld[2] = 0;
         } else if(this.canvas.getGameAction(key) == Canvas.RIGHT) {
            this.keyHeld[3] = 0;
         }

         this.facing = "N";
      }

   }

   /**
    * One-time battle setup despite its name: places the tower at (120, 240), reads level-based
    * stats for the tower type, loads the wave table and builds wave 1. render depends on enemies,
    * escapedPerWave, maxHp and maxMana being set here.
    */
   public final void update() {
      try {
         this.playerX = 120;
         this.playerY = 240;
         // The level has to be known first, because getMoveSpeed, getMaxMana and the tables below
         // index by it.
         this.levelIndex = getLevelForExp(this.towerType, this.exp);
         this.moveSpeed = this.getMoveSpeed(this.towerType);
         // Sprite size per tower type; any type other than 1 or 2 uses the third size.
         if(this.towerType == 1) {
            this.baseWidth = 36;
            this.baseHeight = 85;
         } else if(this.towerType == 2) {
            this.baseWidth = 47;
            this.baseHeight = 113;
         } else {
            this.baseWidth = 50;
            this.baseHeight = 81;
         }

         // Starts at full hp for the tower's level; a type outside 1 to 3 gets 0.
         int hpValue = 0;
         if(this.towerType == 1) {
            hpValue = GameConfig.hpTable1[this.levelIndex];
         } else if(this.towerType == 2) {
            hpValue = GameConfig.hpTable2[this.levelIndex];
         } else if(this.towerType == 3) {
            hpValue = GameConfig.hpTable3[this.levelIndex];
         }

         this.maxHp = hpValue;
         this.hp = hpValue;
         // Mana also starts full.
         this.mana = this.maxMana = this.getMaxMana(this.towerType);
         int radius = 0;
         if(this.towerType == 1) {
            radius = GameConfig.radiusTable1[this.levelIndex];
         } else if(this.towerType == 2) {
            radius = GameConfig.radiusTable2[this.levelIndex];
         } else if(this.towerType == 3) {
            radius = GameConfig.radiusTable3[this.levelIndex];
         }

         // Stored at half the table value; drawUltimate doubles it back to name the ld_ image, so
         // an even table value names the image directly, e.g. 150 gives radius 75 and ld_150.png.
         this.ultRadius = radius / 2;
         // Campaign mode reads the stage's table from levelData; free play uses a fixed table of 7
         // waves and six enemy types.
         if(GameConfig.campaignMode) {
            this.waveData = DrawUtil.parseData(GameConfig.levelData[this.stageIndex / 5][this.stageIndex % 5]);
         } else {
            this.waveData = DrawUtil.parseData("7,0,80,80#30,20,20,80,20:31,30,30,150,200:33,20,20,140,20:34,10,20,140,40:36,20,30,180,20:39,10,20,150,60");
         }

         // One escape counter per wave.
         this.escapedPerWave = new int[this.waveData[0]];
         this.resultSaved = 0;
         this.gainedMoney = 0;
         this.gainedExp = 0;
         this.monstersLost = 0;
         this.ufoKills = 0;
         this.buildWave();
         // Read after buildWave, so the first frames of play already see the limit.
         this.allowedEscapes = Integer.parseInt(MainMID.config.get("fys")[0]);
      } catch (Exception e) {
         // Any failure here is swallowed, leaving the rest of the setup undone.
         ;
      }
   }

   /**
    * Touch counterpart of handleKey. keys holds the touch region numbers under the pointer: 0 up,
    * 1 down, 2 left, 3 right (matching touchHeld), 5 fire, 6 ultimate, 8 to 13 skill slots 0 to 5,
    * 14 pause; in the menus 0 and 1 move the row and 5 confirms.
    */
   private synchronized void handleKeys(int[] keys, boolean pressed) {
      if(pressed) {
         if(this.state == 0) {
            // Direction regions take priority: when one is under the pointer, nothing else there
            // acts.
            if(!containsValue(keys, 0) && !containsValue(keys, 2) && !containsValue(keys, 1) && !containsValue(keys, 3)) {
               // A touch on a skill slot selects it directly, even if it has no charges.
               if(!containsValue(keys, 8) && !containsValue(keys, 9) && !containsValue(keys, 10) && !containsValue(keys, 11) && !containsValue(keys, 12) && !containsValue(keys, 13)) {
                  // Fire, then ultimate, then pause: only the first match in that order acts.
                  if(containsValue(keys, 5)) {
                     this.fire();
                     return;
                  }

                  if(containsValue(keys, 6)) {
                     this.toggleUltimate();
                     return;
                  }

                  if(containsValue(keys, 14)) {
                     this.menuIndex = 0;
                     this.state = 4;
                     return;
                  }
               } else {
                  // Regions 8 to 13 map in order to slots 0 to 5.
                  if(containsValue(keys, 8)) {
                     this.selectedSlot = 0;
                     return;
                  }

                  if(containsValue(keys, 9)) {
                     this.selectedSlot = 1;
                     return;
                  }

                  if(containsValue(keys, 10)) {
                     this.selectedSlot = 2;
                     return;
                  }

                  if(containsValue(keys, 11)) {
                     this.selectedSlot = 3;
                     return;
                  }

                  if(containsValue(keys, 12)) {
                     this.selectedSlot = 4;
                     return;
                  }

                  if(containsValue(keys, 13)) {
                     this.selectedSlot = 5;
                     return;
                  }
               }
            } else {
               // Only the first direction found is marked, checking up, down, left, right in that
               // order.
               if(containsValue(keys, 0)) {
                  System.out.println("PlayGame.keyPress:llllllllllllllllllllll");
                  this.touchHeld[0] = 1;
                  return;
               }

               if(containsValue(keys, 1)) {
                  this.touchHeld[1] = 1;
                  return;
               }

               if(containsValue(keys, 2)) {
                  this.touchHeld[2] = 1;
                  return;
               }

               if(containsValue(keys, 3)) {
                  this.touchHeld[3] = 1;
                  return;
               }
            }
         } else if(this.state != 3 && this.state != 4) {
            if(this.state == 9) {
               return;
            }
         } else {
            // Same three-row menu as handleKey, driven by regions 0, 1 and 5.
            if(containsValue(keys, 0)) {
               --this.menuIndex;
               if(this.menuIndex < 0) {
                  this.menuIndex = 2;
               }
            }

            if(containsValue(keys, 1)) {
               ++this.menuIndex;
               if(this.menuIndex > 2) {
                  this.menuIndex = 0;
               }
            }

            if(containsValue(keys, 5)) {
               if(this.menuIndex == 0) {
                  if(containsValue(keys, 5)) {
                     GameConfig.musicOn = !GameConfig.musicOn;
                  }

                  if(!GameConfig.musicOn) {
                     Audio.musicPlayer.stop();
                  }

                  if(GameConfig.musicOn) {
                     GameConfig.musicMode = 1;
                     Audio.musicPlayer.setMode(GameConfig.musicMode);
                     Audio.musicPlayer.play();
                     return;
                  }
               } else if(this.menuIndex == 1) {
                  if(this.state == 3) {
                     if(GameConfig.musicOn) {
                        GameConfig.musicMode = 0;
                        Audio.musicPlayer.setMode(GameConfig.musicMode);
                        Audio.musicPlayer.play();
                     }

                     DrawUtil.backToMenu(this.graphics, this.canvas);
                     return;
                  }

                  if(this.state == 4) {
                     this.state = 0;
                     return;
                  }
               } else if(this.menuIndex == 2) {
                  if(GameConfig.musicOn) {
                     GameConfig.musicMode = 0;
                     Audio.musicPlayer.setMode(GameConfig.musicMode);
                     Audio.musicPlayer.play();
                  }

                  DrawUtil.backToMenu(this.graphics, this.canvas);
                  return;
               }
            }
         }
      } else if(this.state == 1) {
         // On a result panel, lifting off the fire region goes to state 3.
         if(containsValue(keys, 5)) {
            this.menuIndex = 0;
            this.state = 3;
            return;
         }
      } else if(this.state == 2) {
         if(containsValue(keys, 5)) {
            this.menuIndex = 0;
            this.state = 3;
            return;
         }
      } else if(this.state == 0) {
         this.touchHeld[3] = this.touchHeld[2] = this.touchHeld[1] = this.touchHeld[0] = 0;
         this.facing = "N";
      }

   }

   /**
    * handleKeys reads the result of regionsAt as touch region numbers.
    */
   public final void onPointerPressed(int x, int y) {
      this.handleKeys(this.regionsAt(x, y), true);
   }

   /**
    * Releases go through the same lookup, so the regions under the lifting point decide menu and
    * panel actions.
    */
   public final void onPointerReleased(int x, int y) {
      this.handleKeys(this.regionsAt(x, y), false);
   }

   /**
    * Called once per frame. In state 0 it advances the whole simulation while drawing; in other
    * states it redraws the scene with movement held and then draws that state's overlay.
    * Synchronized with the input handlers so state and held directions change between frames, not
    * during one.
    */
   public final synchronized void render() {
      if(this.state == 0) {
         // When outroPending is set and the saved stage counter reads 1, play switches to the
         // dialog state 10.
         if(this.outroPending) {
            if(Integer.parseInt(MainMID.config.get("gk_curr")[0]) == 1) {
               this.outroPending = true;
               this.state = 10;
            }
         }

         // Clouds drift down 5 px per frame; each wraps back up to its start height with a new x
         // in its own band, e.g. cloud 2 reappears at y 150 with x 80 to 159.
         this.cloud1Y += 5;
         this.cloud2Y += 5;
         this.cloud3Y += 5;
         this.cloud4Y += 5;
         this.cloud5Y += 5;
         if(this.cloud1Y >= 200) {
            this.cloud1Y = 50;
            this.cloud1X = Math.abs(this.random.nextInt() % 80);
         }

         if(this.cloud2Y >= 280) {
            this.cloud2Y = 150;
            this.cloud2X = Math.abs(this.random.nextInt() % 80) + 80;
         }

         if(this.cloud3Y >= 320) {
            this.cloud3Y = 70;
            this.cloud3X = Math.abs(this.random.nextInt() % 80) + 160;
         }

         if(this.cloud4Y >= 260) {
            this.cloud4Y = 100;
            this.cloud4X = Math.abs(this.random.nextInt() % 120);
         }

         if(this.cloud5Y >= 320) {
            this.cloud5Y = 150;
            this.cloud5X = Math.abs(this.random.nextInt() % 120) + 120;
         }

         // Clear and background come first; everything after draws over them.
         this.clearScreen();
         this.drawScrollingBg();
         // Touch movement applies one direction per frame, checking left, right, up, then down.
         if(this.touchHeld[2] == 1) {
            this.facing = "L";
            this.playerX -= this.moveSpeed;
            if(this.playerX < this.baseWidth / 2) {
               this.playerX = this.baseWidth / 2;
            }
         } else if(this.touchHeld[3] == 1) {
            this.facing = "R";
            this.playerX += this.moveSpeed;
            if(this.playerX > GameConfig.screenWidth - this.baseWidth / 2) {
               this.playerX = GameConfig.screenWidth - this.baseWidth / 2;
            }
         } else if(this.touchHeld[0] == 1) {
            // The top limit keeps the tower's upper half below the top bar image.
            this.playerY -= this.moveSpeed;
            int topHeight = this.getImage("t.png").getHeight();
            if(this.playerY < topHeight + this.baseHeight / 2) {
               this.playerY = topHeight + this.baseHeight / 2;
            }
         } else if(this.touchHeld[1] == 1) {
            this.playerY += this.moveSpeed;
            int topHeight = this.getImage("t.png").getHeight();
            // The bottom limit lets part of the base go below the screen: types 1 and 3 stop two
            // thirds of their height above the bottom, type 2 one third, both shifted down by the
            // top bar height; e.g. type 1 (height 85) stops at screenHeight - 56 + topHeight.
            if(this.towerType != 2) {
               if(this.playerY > GameConfig.screenHeight - (this.baseHeight / 3 << 1) + topHeight) {
                  this.playerY = GameConfig.screenHeight - (this.baseHeight / 3 << 1) + topHeight;
               }
            } else if(this.playerY > GameConfig.screenHeight - this.baseHeight / 3 + topHeight) {
               this.playerY = GameConfig.screenHeight - this.baseHeight / 3 + topHeight;
            }
         }

         // Prints the four touch flags and the state to standard output each frame.
         System.out.println(new StringBuffer().append(this.touchHeld[0]).append(",").append(this.touchHeld[1]).append(",").append(this.touchHeld[2]).append(",").append(this.touchHeld[3]).append(",").append(this.state).toString());

         // Key movement, unlike touch, can combine several held directions in one frame, and adds
         // to any touch step.
         for(int i = 0; i < this.keyHeld.length; ++i) {
            int key;
            if((key = this.keyHeld[i]) != 0) {
               if(this.canvas.getGameAction(key) == Canvas.LEFT) {
                  this.facing = "L";
                  this.playerX -= this.moveSpeed;
                  if(this.playerX < this.baseWidth / 2) {
                     this.playerX = this.baseWidth / 2;
                  }
               } else if(this.canvas.getGameAction(key) == Canvas.RIGHT) {
                  this.facing = "R";
                  this.playerX += this.moveSpeed;
                  if(this.playerX > GameConfig.screenWidth - this.baseWidth / 2) {
                     this.playerX = GameConfig.screenWidth - this.baseWidth / 2;
                  }
               } else if(this.canvas.getGameAction(key) == Canvas.UP) {
                  this.playerY -= this.moveSpeed;
                  int topHeight = this.getImage("t.png").getHeight();
                  if(this.playerY < topHeight + this.baseHeight / 2) {
                     this.playerY = topHeight + this.baseHeight / 2;
                  }
               } else if(this.canvas.getGameAction(key) == Canvas.DOWN) {
                  this.playerY += this.moveSpeed;
                  int topHeight = this.getImage("t.png").getHeight();
                  if(this.towerType != 2) {
                     if(this.playerY > GameConfig.screenHeight - (this.baseHeight / 3 << 1) + topHeight) {
                        this.playerY = GameConfig.screenHeight - (this.baseHeight / 3 << 1) + topHeight;
                     }
                  } else if(this.playerY > GameConfig.screenHeight - this.baseHeight / 3 + topHeight) {
                     this.playerY = GameConfig.screenHeight - this.baseHeight / 3 + topHeight;
                  }
               }
            }
         }

         // The D bomb launches once more whole seconds than shotADelay have passed and none is in
         // flight. It starts at a random x with its lower edge on the bottom of the top bar and is
         // aimed at the tower.
         if((System.currentTimeMillis() - this.lastShotATime) / 1000L > this.shotADelay && this.shotA == null) {
            int startY = this.getImage("t.png").getHeight() - this.getImage(this.imageNames.getFrames("D")[0]).getHeight();
            int startX = this.randomInt(GameConfig.screenWidth - this.getImage(this.imageNames.getFrames("D")[0]).getWidth());
            int dx = Math.abs(this.playerX - startX);
            int dy = Math.abs(this.playerY - startY);
            int distSq = dx * dx + dy * dy;
            // steps is about the distance divided by the bomb speed, so each axis moves a fixed
            // share per frame; e.g. dx 60, dy 80 and speed 5: 10000/25 = 400, isqrt gives 20, so
            // each frame moves 3 across and 4 down.
            int steps = (int)isqrt(distSq / (GameConfig.shotSpeed[1] * GameConfig.shotSpeed[1]));
            int stepX = dx / steps;
            int stepY = dy / steps;
            // No bomb is made when either axis step comes out as zero.
            if(steps > 0 && stepX > 0 && stepY > 0) {
               this.shotA = new int[4];
               // Only starts above the tower get a direction; a bomb that matches neither case
               // keeps zero coordinates, and drawProjectiles discards it on its first frame
               // because its x is not above zero.
               if(startX > this.playerX && startY < this.playerY) {
                  this.shotA[0] = startX;
                  this.shotA[1] = startY;
                  this.shotA[2] = -stepX;
                  this.shotA[3] = stepY;
               }

               if(startX < this.playerX && startY < this.playerY) {
                  this.shotA[0] = startX;
                  this.shotA[1] = startY;
                  this.shotA[2] = stepX;
                  this.shotA[3] = stepY;
               }
            }
         }

         // The X bomb works the same way with its own timer, sprite and speed shotSpeed[0].
         if((System.currentTimeMillis() - this.lastShotBTime) / 1000L > this.shotBDelay && this.shotB == null) {
            int startY = this.getImage("t.png").getHeight() - this.getImage(this.imageNames.getFrames("X")[0]).getHeight();
            int startX = this.randomInt(GameConfig.screenWidth - this.getImage(this.imageNames.getFrames("X")[0]).getWidth());
            int dx = Math.abs(this.playerX - startX);
            int dy = Math.abs(this.playerY - startY);
            int distSq = dx * dx + dy * dy;
            int steps = (int)isqrt(distSq / (GameConfig.shotSpeed[0] * GameConfig.shotSpeed[0]));
            int stepX = dx / steps;
            int stepY = dy / steps;
            if(steps > 0 && stepX > 0 && stepY > 0) {
               this.shotB = new int[4];
               if(startX > this.playerX && startY < this.playerY) {
                  this.shotB[0] = startX;
                  this.shotB[1] = startY;
                  this.shotB[2] = -stepX;
                  this.shotB[3] = stepY;
               }

               if(startX < this.playerX && startY < this.playerY) {
                  this.shotB[0] = startX;
                  this.shotB[1] = startY;
                  this.shotB[2] = stepX;
                  this.shotB[3] = stepY;
               }
            }
         }

         // Per-frame order: clouds and bombs, enemies, item effects, spawning and wave end, drops,
         // shots, missiles, ultimate, tower, tower hits, shot hits, then the HUD on top.
         // updateWave runs after updateAttackers, so an enemy whose hp hits zero this frame is
         // marked dying the same frame.
         this.drawProjectiles();
         this.updateEnemies();
         this.updateAttackers();
         this.updateWave();
         this.drawDrops();
         this.updateDrops();
         this.drawShots();
         this.moveMissiles();
         this.drawMissiles();
         this.drawUltimate();
         this.drawTower(this.facing);
         this.checkPlayerHits();
         this.updateShots();
         this.drawHud();
         return;
      }

      // Every non-play state redraws the battle scene, then adds its own overlay below.
      if(this.state > 0) {
         if(this.state == 15) {
            // Ending: the ship moves down 1 px per frame until y passes 100, when endingDone
            // switches to the final image.
            if(this.endShipY++ > 100) {
               this.endingDone = true;
            }

            // x wobbles near the centre: it moves 2 px left each frame and gets 3 px back once it
            // is more than 2 px left of centre.
            this.endShipX -= 2;
            if(this.endShipX < (GameConfig.screenWidth - this.getImage("fd0").getWidth()) / 2 - 2) {
               this.endShipX += 3;
            }

            if(this.endShipX > (GameConfig.screenWidth - this.getImage("fd0").getWidth()) / 2 + 2) {
               this.endShipX = 0;
            }

            // Flame frames cycle 1 to 5 and their offset row 0 to 2.
            if(++this.flameFrame >= 6) {
               this.flameFrame = 1;
            }

            if(++this.flameOffsetIndex >= 3) {
               this.flameOffsetIndex = 0;
            }
         }

         // Dialog lines change every 31 frames. The intro ends after its last line only when
         // gk_curr is 0; the comparison reads the index before it is increased, so the last line
         // gets its full time.
         if(this.state == 10 && ++this.introTimer > 30) {
            this.introTimer = 0;
            if(this.introIndex++ >= this.introLines.length - 1 && Integer.parseInt(MainMID.config.get("gk_curr")[0]) == 0) {
               this.state = 0;
            }
         }

         // The outro advances on its own timer when gk_curr is 1 and returns to play after its
         // last line.
         if(this.state == 10 && Integer.parseInt(MainMID.config.get("gk_curr")[0]) == 1 && ++this.outroTimer > 30) {
            this.outroTimer = 0;
            if(this.outroIndex++ >= this.outroLines.length - 1) {
               this.state = 0;
            }
         }

         // The speaker portrait animates through frames 0 to 7.
         if(this.state == 10) {
            if(this.portraitFrame < 7) {
               ++this.portraitFrame;
            } else {
               this.portraitFrame = 0;
            }
         }

         // Same drawing as play, but the movement inside these helpers runs only in state 0, and
         // no hits, spawning or pickups are processed.
         this.clearScreen();
         this.drawScrollingBg();
         this.drawProjectiles();
         this.updateEnemies();
         this.drawDrops();
         this.drawShots();
         this.drawMissiles();
         this.drawUltimate();
         this.drawTower(this.facing);
         this.drawHud();
         // Defeat panel; both tower flashes are cleared so they do not stay on under it.
         if(this.state == 1) {
            this.hitFlash = false;
            this.shotFlash = false;
            this.drawPanel();
            this.drawResult(false);
            return;
         }

         // When the saved stage counter reads 25, which drawResult writes after a campaign win on
         // stage index 24, the next frame switches to the ending.
         if(this.state == 2) {
            if(Integer.parseInt(MainMID.config.get("gk_curr")[0]) == 25) {
               this.state = 15;
            }

            this.drawPanel();
            this.drawResult(true);
            return;
         }

         // State 3 puts the music back in mode 0 and leaves for the main menu.
         if(this.state == 3) {
            if(GameConfig.musicOn) {
               GameConfig.musicMode = 0;
               Audio.musicPlayer.setMode(GameConfig.musicMode);
               Audio.musicPlayer.play();
            }

            DrawUtil.backToMenu(this.graphics, this.canvas);
            return;
         }

         // Pause menu: three rows centred in the b3 panel, each one w_2 image tall plus 10 px,
         // with a pair of sj_1 arrows, one mirrored, beside menuIndex's row.
         if(this.state == 4) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.graphics.drawImage(this.getImage("b3.png"), this.panelOrigin[0], this.panelOrigin[1], Graphics.TOP | Graphics.LEFT);
            int panelWidth = this.getImage("b3.png").getWidth();
            int panelHeight = this.getImage("b3.png").getHeight();
            int rowHeight = this.getImage("w_2.png").getHeight() + 10;
            int itemWidth = this.getImage("w_2.png").getWidth();
            // Top of the first row, centring the three rows vertically in the panel.
            int rowY = this.panelOrigin[1] + (panelHeight - rowHeight * 3) / 2;
            int itemX = this.panelOrigin[0] + (panelWidth - itemWidth) / 2;
            this.graphics.drawImage(this.getImage("yy.png"), itemX, rowY, Graphics.TOP | Graphics.LEFT);
            if(GameConfig.musicOn) {
               this.graphics.drawImage(this.getImage("yy_c.png"), itemX + itemWidth, rowY, Graphics.TOP | Graphics.RIGHT);
            } else {
               this.graphics.drawImage(this.getImage("yy_o.png"), itemX + itemWidth, rowY, Graphics.TOP | Graphics.RIGHT);
            }

            rowY += rowHeight;
            this.graphics.drawImage(this.getImage("w_2.png"), itemX, rowY, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.getImage("w_6.png"), itemX, rowY + rowHeight, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.getImage("sj_1.png"), itemX + itemWidth, this.panelOrigin[1] + (panelHeight - rowHeight * 3) / 2 + this.menuIndex * rowHeight, Graphics.TOP | Graphics.LEFT);
            DrawUtil.drawMirrored(this.graphics, this.getImage("sj_1.png"), itemX - this.getImage("sj_1.png").getWidth(), this.panelOrigin[1] + (panelHeight - rowHeight * 3) / 2 + this.menuIndex * rowHeight);
            return;
         }

         // Stage indices above 1 skip the dialog and start play at once.
         if(this.state == 9) {
            if(this.stageIndex > 1) {
               this.state = 0;
               return;
            }

            this.state = 10;
            return;
         }

         // The dialog frame sits at y 220. gk_curr 0 shows intro lines and 1 shows outro lines;
         // odd lines put rentou on the left, even lines bos on the right, each with the animated
         // bboss frame over it.
         if(this.state == 10) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.graphics.drawImage(this.getImage("dhk"), (GameConfig.screenWidth - this.getImage("dhk").getWidth()) / 2, 220, Graphics.TOP | Graphics.LEFT);
            if(Integer.parseInt(MainMID.config.get("gk_curr")[0]) == 0) {
               this.drawDialog(this.introLines[this.introIndex]);
               // Speaker side follows the line's parity, matching the text offset chosen in
               // drawDialog.
               if(this.introIndex % 2 == 1) {
                  this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                  this.graphics.drawImage(this.getImage("rentou"), (GameConfig.screenWidth - this.getImage("dhk").getWidth()) / 2 + 10, 220 + (this.getImage("dhk").getHeight() - this.getImage("rentou").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                  this.graphics.drawImage(this.getImage(new StringBuffer().append("bboss").append(this.portraitFrame).append(".png").toString()), (GameConfig.screenWidth - this.getImage("dhk").getWidth()) / 2 + 10, 220 + (this.getImage("dhk").getHeight() - this.getImage("rentou").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
               }

               if(this.introIndex % 2 == 0) {
                  this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                  this.graphics.drawImage(this.getImage("bos"), GameConfig.screenWidth - this.getImage("bos").getWidth() - (GameConfig.screenWidth - this.getImage("dhk").getWidth()) / 2 - 10, 220 + (this.getImage("dhk").getHeight() - this.getImage("bos").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                  this.graphics.drawImage(this.getImage(new StringBuffer().append("bboss").append(this.portraitFrame).append(".png").toString()), GameConfig.screenWidth - this.getImage("bos").getWidth() - (GameConfig.screenWidth - this.getImage("dhk").getWidth()) / 2 - 10, 220 + (this.getImage("dhk").getHeight() - this.getImage("bos").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
               }
            }

            if(Integer.parseInt(MainMID.config.get("gk_curr")[0]) == 1) {
               this.drawDialog(this.outroLines[this.outroIndex]);
               if(this.outroIndex % 2 == 1) {
                  this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                  this.graphics.drawImage(this.getImage("rentou"), (GameConfig.screenWidth - this.getImage("dhk").getWidth()) / 2 + 10, 220 + (this.getImage("dhk").getHeight() - this.getImage("rentou").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                  this.graphics.drawImage(this.getImage(new StringBuffer().append("bboss").append(this.portraitFrame).append(".png").toString()), (GameConfig.screenWidth - this.getImage("dhk").getWidth()) / 2 + 10, 220 + (this.getImage("dhk").getHeight() - this.getImage("rentou").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
               }

               if(this.outroIndex % 2 == 0) {
                  this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                  this.graphics.drawImage(this.getImage("bos"), GameConfig.screenWidth - this.getImage("bos").getWidth() - (GameConfig.screenWidth - this.getImage("dhk").getWidth()) / 2 - 10, 220 + (this.getImage("dhk").getHeight() - this.getImage("bos").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                  this.graphics.drawImage(this.getImage(new StringBuffer().append("bboss").append(this.portraitFrame).append(".png").toString()), GameConfig.screenWidth - this.getImage("bos").getWidth() - (GameConfig.screenWidth - this.getImage("dhk").getWidth()) / 2 - 10, 220 + (this.getImage("dhk").getHeight() - this.getImage("bos").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                  return;
               }
            }
         } else if(this.state == 15) {
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.graphics.drawImage(this.getImage("bg4"), 0, 0, Graphics.TOP | Graphics.LEFT);
            if(!this.endingDone) {
               this.graphics.drawImage(this.getImage("fd0.png"), this.endShipX, this.endShipY, Graphics.TOP | Graphics.LEFT);
               this.graphics.drawImage(this.getImage(new StringBuffer().append("bzz").append(this.flameFrame).append(".png").toString()), this.endShipX + this.flameOffsets[this.flameOffsetIndex][0], this.endShipY + this.flameOffsets[this.flameOffsetIndex][1], Graphics.TOP | Graphics.LEFT);
               return;
            }

            this.graphics.drawImage(this.getImage("jieshu.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   private void drawPanel() {
      // Full-screen clip so the panel is not cut by a clip left over from earlier drawing.
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.graphics.drawImage(this.getImage("b3.png"), this.panelOrigin[0], this.panelOrigin[1], Graphics.TOP | Graphics.LEFT);
   }

   private void drawResult(boolean won) {
      // Runs every frame while a result panel is up: prints the four battle statistics, saves
      // progress the first time, then shows the level and total money read back from config.
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int[] textPos = new int[]{42, 60};
      if(won) {
         System.out.println("胜利");
         this.graphics.drawImage(this.getImage("zd_sl.png"), GameConfig.screenWidth / 2, this.panelOrigin[1] + this.getImage("zd_sl.png").getHeight(), Graphics.HCENTER | Graphics.VCENTER);
         this.graphics.drawImage(this.getImage("shengli.png"), this.panelOrigin[0] + this.getImage("b3.png").getWidth() - this.getImage("shengli.png").getWidth() - 10, this.panelOrigin[1] + textPos[1], Graphics.TOP | Graphics.LEFT);
      } else {
         this.graphics.drawImage(this.getImage("zd_sb.png"), GameConfig.screenWidth / 2, this.panelOrigin[1] + this.getImage("zd_sb.png").getHeight(), Graphics.HCENTER | Graphics.VCENTER);
         this.graphics.drawImage(this.getImage("shibai.png"), this.panelOrigin[0] + this.getImage("b3.png").getWidth() - this.getImage("shibai.png").getWidth() - 10, this.panelOrigin[1] + textPos[1], Graphics.TOP | Graphics.LEFT);
      }

      this.graphics.setColor(16777215);
      this.graphics.setFont(this.font);
      // Rows start 60 px below the panel top and are one font height apart.
      this.graphics.drawString(new StringBuffer().append("消灭敌人飞碟:").append(this.ufoKills).toString(), this.panelOrigin[0] + textPos[0], this.panelOrigin[1] + textPos[1], Graphics.TOP | Graphics.LEFT);
      textPos[1] += this.font.getHeight();
      this.graphics.drawString(new StringBuffer().append("损失怪物:").append(this.monstersLost).toString(), this.panelOrigin[0] + textPos[0], this.panelOrigin[1] + textPos[1], Graphics.TOP | Graphics.LEFT);
      textPos[1] += this.font.getHeight();
      this.graphics.drawString(new StringBuffer().append("获得经验:").append(this.gainedExp).toString(), this.panelOrigin[0] + textPos[0], this.panelOrigin[1] + textPos[1], Graphics.TOP | Graphics.LEFT);
      textPos[1] += this.font.getHeight();
      this.graphics.drawString(new StringBuffer().append("获得金币:").append(this.gainedMoney).toString(), this.panelOrigin[0] + textPos[0], this.panelOrigin[1] + textPos[1], Graphics.TOP | Graphics.LEFT);
      int[] summaryPos = new int[]{8, 152};
      // resultSaved keeps the write to once per battle: exp and money are added to the saved
      // values, and a campaign win moves gk_curr to the next stage before saving.
      if(this.resultSaved == 0) {
         int oldExp = Integer.parseInt(MainMID.config.get("exp")[0]);
         int oldMoney = Integer.parseInt(MainMID.config.get("money")[0]);
         MainMID.config.set("exp", String.valueOf(oldExp + this.gainedExp));
         MainMID.config.set("money", String.valueOf(oldMoney + this.gainedMoney));
         if(won && GameConfig.campaignMode) {
            MainMID.config.set("gk_curr", String.valueOf(this.stageIndex + 1));
         }

         MainMID.config.save();
         this.resultSaved = 1;
      }

      int totalExp = Integer.parseInt(MainMID.config.get("exp")[0]);
      int totalMoney = Integer.parseInt(MainMID.config.get("money")[0]);
      // The shown level is 1-based and computed from the new total exp.
      int level = getLevelForExp(this.towerType, totalExp) + 1;
      this.graphics.drawString(new StringBuffer().append("等级: ").append(level).append(" 总金币: ").append(totalMoney).toString(), this.panelOrigin[0] + summaryPos[0], this.panelOrigin[1] + summaryPos[1] - 5, Graphics.TOP | Graphics.LEFT);
      this.graphics.drawImage(this.getImage("queren.png"), (GameConfig.screenWidth - this.getImage("queren.png").getWidth()) / 2, this.panelOrigin[1] + summaryPos[1] + 20, Graphics.TOP | Graphics.LEFT);
   }

   private void resetEnemies() {
      // Empty attachment slots use id -1 in both item slots; all hp and frame values start at 0.
      // Missiles are left as they are.
      if(this.enemies != null) {
         this.enemyAttacks = new int[this.enemies.length][8];

         for(int i = 0; i < this.enemies.length; ++i) {
            this.enemyAttacks[i][3] = this.enemyAttacks[i][0] = -1;
            this.enemyAttacks[i][7] = this.enemyAttacks[i][6] = this.enemyAttacks[i][5] = this.enemyAttacks[i][4] = this.enemyAttacks[i][2] = this.enemyAttacks[i][1] = 0;
         }

         this.animTicks = new int[this.enemies.length];
         this.shots.removeAllElements();
         this.drops.removeAllElements();
         // Both bomb timers restart from now.
         this.scheduleShotA();
         this.scheduleShotB();
      }

   }

   private void drawProjectiles() {
      // Draws the clouds and moves the two enemy bombs, checking each against the tower's hit box:
      // the width and height of that type's towerBox, centred on the player.
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.graphics.drawImage(this.getImage("ca_1.png"), this.cloud1X, this.cloud1Y, Graphics.TOP | Graphics.LEFT);
      this.graphics.drawImage(this.getImage("ca_1.png"), this.cloud2X, this.cloud2Y, Graphics.TOP | Graphics.LEFT);
      this.graphics.drawImage(this.getImage("ca_1.png"), this.cloud3X, this.cloud3Y, Graphics.TOP | Graphics.LEFT);
      this.graphics.drawImage(this.getImage("ca_2.png"), this.cloud4X, this.cloud4Y, Graphics.TOP | Graphics.LEFT);
      this.graphics.drawImage(this.getImage("ca_2.png"), this.cloud5X, this.cloud5Y, Graphics.TOP | Graphics.LEFT);
      int boxH = 0;
      int boxW = 0;
      int boxY = 0;
      int boxX = 0;
      // A tower type outside 1 to 3 gets an empty box at the origin.
      if(this.towerType == 1) {
         boxW = GameConfig.towerBox1[2];
         boxH = GameConfig.towerBox1[3];
         boxX = this.playerX - boxW / 2;
         boxY = this.playerY - boxH / 2;
      } else if(this.towerType == 2) {
         boxW = GameConfig.towerBox2[2];
         boxH = GameConfig.towerBox2[3];
         boxX = this.playerX - boxW / 2;
         boxY = this.playerY - boxH / 2;
      } else if(this.towerType == 3) {
         boxW = GameConfig.towerBox3[2];
         boxH = GameConfig.towerBox3[3];
         boxX = this.playerX - boxW / 2;
         boxY = this.playerY - boxH / 2;
      }

      // Bombs are drawn every state but move only in play.
      if(this.shotA != null) {
         this.graphics.drawImage(this.getImage(this.imageNames.getFrames("D")[this.shotAFrame]), this.shotA[0], this.shotA[1], Graphics.TOP | Graphics.LEFT);
         if(this.state == 0) {
            this.shotA[0] += this.shotA[2];
            this.shotA[1] += this.shotA[3];
         }

         int shotX = this.shotA[0];
         int shotY = this.shotA[1];
         int width = this.getImage(this.imageNames.getFrames("D")[0]).getWidth();
         int height = this.getImage(this.imageNames.getFrames("D")[0]).getHeight();
         // A bomb stays live while its x is inside the screen and it has not passed the bottom.
         // Hitting the tower costs bombDamage, flashes and can end the battle; hitting or leaving
         // reschedules the next bomb.
         if(shotX > 0 && shotX < GameConfig.screenWidth && shotY < GameConfig.screenHeight) {
            if(DrawUtil.rectsOverlap(shotX, shotY, width, height, boxX, boxY, boxW, boxH)) {
               this.hp -= GameConfig.bombDamage[1];
               this.shotFlash = true;
               if(this.hp <= 0) {
                  this.state = 1;
               }

               this.scheduleShotA();
               this.shotA = null;
            }
         } else {
            this.scheduleShotA();
            this.shotA = null;
         }

         if(this.state == 0) {
            ++this.shotAFrame;
         }

         // Frames loop through the D images; the X bomb below loops its own.
         if(this.shotAFrame > this.imageNames.getFrames("D").length - 1) {
            this.shotAFrame = 0;
         }
      }

      if(this.shotB != null) {
         this.graphics.drawImage(this.getImage(this.imageNames.getFrames("X")[this.shotBFrame]), this.shotB[0], this.shotB[1], Graphics.TOP | Graphics.LEFT);
         if(this.state == 0) {
            this.shotB[0] += this.shotB[2];
            this.shotB[1] += this.shotB[3];
         }

         int shotX = this.shotB[0];
         int shotY = this.shotB[1];
         int width = this.getImage(this.imageNames.getFrames("X")[0]).getWidth();
         int height = this.getImage(this.imageNames.getFrames("X")[0]).getHeight();
         if(shotX > 0 && shotX < GameConfig.screenWidth && shotY < GameConfig.screenHeight) {
            if(DrawUtil.rectsOverlap(shotX, shotY, width, height, boxX, boxY, boxW, boxH)) {
               this.hp -= GameConfig.bombDamage[0];
               this.shotFlash = true;
               if(this.hp <= 0) {
                  this.state = 1;
               }

               this.scheduleShotB();
               this.shotB = null;
            }
         } else {
            this.scheduleShotB();
            this.shotB = null;
         }

         if(this.state == 0) {
            ++this.shotBFrame;
         }

         if(this.shotBFrame > this.imageNames.getFrames("X").length - 1) {
            this.shotBFrame = 0;
         }
      }

   }

   private void drawMissiles() {
      // Advances and draws each missile in every state. The frame index runs one past the last
      // image and wraps to 0 on the next call, so frame 0 shows twice per cycle.
      if(this.missiles.size() > 0) {
         for(int i = 0; i < this.missiles.size(); ++i) {
            int[] missile = (int[])this.missiles.elementAt(i);
            String[] frames = this.imageNames.getUnitFrames(missile[0], "M");
            if(missile != null) {
               Image image;
               if(missile[3] < frames.length) {
                  image = this.getImage(frames[missile[3]]);
                  ++missile[3];
               } else {
                  missile[3] = 0;
                  image = this.getImage(frames[missile[3]]);
               }

               this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
               this.graphics.drawImage(image, missile[1], missile[2], Graphics.TOP | Graphics.LEFT);
            }
         }
      }

   }

   private void scheduleShotA() {
      // Delay is a whole number of seconds drawn uniformly from shotDelayRange inclusive; e.g. a
      // range of 2 to 5 gives 2 + randomInt(4), so 2 to 5.
      this.lastShotATime = System.currentTimeMillis();
      this.shotADelay = GameConfig.shotDelayRange[0] + this.randomInt(GameConfig.shotDelayRange[1] - GameConfig.shotDelayRange[0] + 1);
   }

   private void scheduleShotB() {
      // Same for the X bomb with bombDelayRange.
      this.lastShotBTime = System.currentTimeMillis();
      this.shotBDelay = GameConfig.bombDelayRange[0] + this.randomInt(GameConfig.bombDelayRange[1] - GameConfig.bombDelayRange[0] + 1);
   }

   private void moveMissiles() {
      // Steers each missile toward the tower centre at about 3 px of distance per frame and turns
      // it into a skill charge on contact.
      if(this.missiles.size() > 0) {
         for(int i = 0; i < this.missiles.size(); ++i) {
            int[] missile = (int[])this.missiles.elementAt(i);
            int dx = Math.abs(this.playerX - missile[1]);
            int dy = Math.abs(this.playerY - missile[2]);
            int distSq = dx * dx + dy * dy;
            // isqrt of the squared distance over 9 is about the distance over 3; each axis step is
            // its share of that, and a step that comes out as 0 is raised to 3.
            int steps = (int)isqrt(distSq / 9);
            int boxH = 0;
            int boxW = 0;
            int boxY = 0;
            int boxX = 0;
            if(this.towerType == 1) {
               boxW = GameConfig.towerBox1[2];
               boxH = GameConfig.towerBox1[3];
               boxX = this.playerX - boxW / 2;
               boxY = this.playerY - boxH / 2;
            } else if(this.towerType == 2) {
               boxW = GameConfig.towerBox2[2];
               boxH = GameConfig.towerBox2[3];
               boxX = this.playerX - boxW / 2;
               boxY = this.playerY - boxH / 2;
            } else if(this.towerType == 3) {
               boxW = GameConfig.towerBox3[2];
               boxH = GameConfig.towerBox3[3];
               boxX = this.playerX - boxW / 2;
               boxY = this.playerY - boxH / 2;
            }

            int missileW = boxW;
            int missileH = boxH;
            if(steps > 0) {
               missileW = this.getImage("g4_g_1.png").getWidth();
               missileH = this.getImage("g4_g_1.png").getHeight();
               int stepX = dx / steps;
               int stepY = dy / steps;
               if(stepX == 0) {
                  stepX = 3;
               }

               if(stepY == 0) {
                  stepY = 3;
               }

               // Four diagonal cases move both axes toward the tower; the two checks after them
               // handle a missile already level on one axis.
               if(missile[1] > this.playerX && missile[2] < this.playerY) {
                  missile[1] -= stepX;
                  missile[2] += stepY;
               }

               if(missile[1] > this.playerX && missile[2] > this.playerY) {
                  missile[1] -= stepX;
                  missile[2] -= stepY;
               }

               if(missile[1] < this.playerX && missile[2] < this.playerY) {
                  missile[1] += stepX;
                  missile[2] += stepY;
               }

               if(missile[1] < this.playerX && missile[2] > this.playerY) {
                  missile[1] += stepX;
                  missile[2] -= stepY;
               }

               if(missile[1] == this.playerX) {
                  if(missile[2] < this.playerY) {
                     missile[2] += stepY;
                  } else if(missile[2] > this.playerY) {
                     missile[2] -= stepY;
                  }
               }

               if(missile[2] == this.playerY) {
                  if(missile[1] < this.playerX) {
                     missile[1] += stepX;
                  } else if(missile[1] > this.playerX) {
                     missile[1] -= stepX;
                  }
               }
            } else {
               // Within about 3 px (steps 0) the missile snaps to the box's top-left corner and
               // keeps the box size, so the overlap test below succeeds.
               missile[1] = boxX;
               missile[2] = boxY;
            }

            // Contact uses a 6x6 square at the missile's centre. The charge goes to the first slot
            // holding the same item id; with no such slot the missile is still removed.
            if(DrawUtil.rectsOverlap(missile[1] + missileW / 2 - 3, missile[2] + missileH / 2 - 3, 6, 6, boxX, boxY, boxW, boxH)) {
               for(int j = 0; j < this.skills.length; ++j) {
                  if(this.skills[j][0] == missile[0]) {
                     ++this.skills[j][1];
                     break;
                  }
               }

               this.missiles.removeElement(missile);
            }
         }
      }

   }

   private void fire() {
      // At most one shot every 300 ms.
      if(System.currentTimeMillis() - this.lastShoot < 300L) {
         return;
      }

      // Spends one charge from the selected slot and starts the shot at frame 0.
      if(this.selectedSlot >= 0 && this.selectedSlot < this.skills.length && this.skills[this.selectedSlot][1] > 0) {
         int[] shot = new int[4];
         shot[0] = this.skills[this.selectedSlot][0];
         --this.skills[this.selectedSlot][1];
         // Centres the shot on the tower using shotSize.
         shot[1] = this.playerX - GameConfig.shotSize[0] / 2;
         shot[2] = this.playerY - GameConfig.shotSize[1] / 2;
         shot[3] = 0;
         this.shots.addElement(shot);
         this.lastShoot = System.currentTimeMillis();
      }

      // When the slot is empty after firing, or was already, selection moves forward to the next
      // slot with charges.
      if(this.selectedSlot >= 0 && this.selectedSlot < this.skills.length && this.skills[this.selectedSlot][1] <= 0 && this.skills[this.selectedSlot][1] <= 0) {
         for(int i = 1; i <= this.skills.length; ++i) {
            if(this.skills[(this.selectedSlot + i) % this.skills.length][1] > 0) {
               this.selectedSlot = (this.selectedSlot + i) % this.skills.length;
               return;
            }
         }
      }

   }

   private void toggleUltimate() {
      // Turns the ultimate on when there is mana and off when it is on; both restart its animation
      // at step 1.
      if(this.mana > 0 && !this.ultActive) {
         this.ultActive = true;
         this.ultStep = 1;
         this.ultFrame = 0;
         this.manaBarFrame = 0;
         return;
      }

      if(this.ultActive) {
         this.ultActive = false;
         this.ultStep = 1;
         this.ultFrame = 0;
         this.manaBarFrame = 0;
      }

   }

   private void drawUltimate() {
      // Draws the ultimate around the tower and advances ultStep once per call; step 6 then
      // repeats. The ultimate's effect on enemies is in checkPlayerHits and updateEnemies, not
      // here.
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if(this.ultActive) {
         if(this.ultStep == 1) {
            // Steps 1 to 3 draw four 20x20 particles at 0, 90, 180 and 270 degrees, a quarter, a
            // half and three quarters of ultRadius out from the tower.
            int[] point = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4, 360);
            this.graphics.drawRGB(GameConfig.particleRgb[0], 0, 20, point[0], point[1], 20, 20, true);
            int[] point1 = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4, 90);
            point1[0] -= 10;
            point1[1] -= 10;
            this.graphics.drawRGB(GameConfig.particleRgb[1], 0, 20, point1[0], point1[1], 20, 20, true);
            int[] point2 = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4, 180);
            point2[0] -= 10;
            point2[1] -= 10;
            this.graphics.drawRGB(GameConfig.particleRgb[2], 0, 20, point2[0], point2[1], 20, 20, true);
            int[] point3 = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4, 270);
            point3[0] -= 10;
            point3[1] -= 10;
            this.graphics.drawRGB(GameConfig.particleRgb[3], 0, 20, point3[0], point3[1], 20, 20, true);
            ++this.ultStep;
            return;
         }

         if(this.ultStep == 2) {
            int[] point = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4 << 1, 360);
            point[0] -= 10;
            point[1] -= 10;
            this.graphics.drawRGB(GameConfig.particleRgb[0], 0, 20, point[0], point[1], 20, 20, true);
            int[] point1 = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4 << 1, 90);
            point1[0] -= 10;
            point1[1] -= 10;
            this.graphics.drawRGB(GameConfig.particleRgb[1], 0, 20, point1[0], point1[1], 20, 20, true);
            int[] point2 = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4 << 1, 180);
            point2[0] -= 10;
            point2[1] -= 10;
            this.graphics.drawRGB(GameConfig.particleRgb[2], 0, 20, point2[0], point2[1], 20, 20, true);
            int[] point3 = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4 << 1, 270);
            point3[0] -= 10;
            point3[1] -= 10;
            this.graphics.drawRGB(GameConfig.particleRgb[3], 0, 20, point3[0], point3[1], 20, 20, true);
            ++this.ultStep;
            return;
         }

         if(this.ultStep == 3) {
            // From step 3 on, the ring image ld_<diameter>.png is drawn centred on the tower.
            this.graphics.drawImage(this.getImage(new StringBuffer().append("ld_").append(this.ultRadius << 1).append(".png").toString()), this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
            int[] point = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4 * 3, 360);
            point[0] -= 10;
            point[1] -= 10;
            this.graphics.drawRGB(GameConfig.particleRgb[0], 0, 20, point[0], point[1], 20, 20, true);
            int[] point1 = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4 * 3, 90);
            point1[0] -= 10;
            point1[1] -= 10;
            this.graphics.drawRGB(GameConfig.particleRgb[1], 0, 20, point1[0], point1[1], 20, 20, true);
            int[] point2 = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4 * 3, 180);
            point2[0] -= 10;
            point2[1] -= 10;
            this.graphics.drawRGB(GameConfig.particleRgb[2], 0, 20, point2[0], point2[1], 20, 20, true);
            int[] point3 = DrawUtil.rotatePoint(new int[]{this.playerX, this.playerY}, this.ultRadius / 4 * 3, 270);
            point3[0] -= 10;
            point3[1] -= 10;
            this.graphics.drawRGB(GameConfig.particleRgb[3], 0, 20, point3[0], point3[1], 20, 20, true);
            ++this.ultStep;
            return;
         }

         // Steps 4 and 5 hold the ring with the first particle set before the loop starts.
         if(this.ultStep == 4 || this.ultStep == 5) {
            int[] point = new int[2];
            int width = this.getImage(new StringBuffer().append("ld_").append(this.ultRadius << 1).append(".png").toString()).getWidth();
            int height = this.getImage(new StringBuffer().append("ld_").append(this.ultRadius << 1).append(".png").toString()).getHeight();
            this.graphics.drawImage(this.getImage(new StringBuffer().append("ld_").append(this.ultRadius << 1).append(".png").toString()), this.playerX - width / 2, this.playerY - height / 2, Graphics.TOP | Graphics.LEFT);
            // Steps 4 to 6 place particles at fixed offsets from effectOffsets, whose row is the
            // diameter in tens minus 15; e.g. ultRadius 75 gives diameter 150 and row 0, 80 gives
            // row 1.
            point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][0][0] + this.playerX;
            point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][0][1] + this.playerY;
            this.graphics.drawRGB(GameConfig.particleRgb[0], 0, 20, point[0], point[1], 20, 20, true);
            point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][1][0] + this.playerX;
            point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][1][1] + this.playerY;
            this.graphics.drawRGB(GameConfig.particleRgb[1], 0, 20, point[0], point[1], 20, 20, true);
            point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][2][0] + this.playerX;
            point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][2][1] + this.playerY;
            this.graphics.drawRGB(GameConfig.particleRgb[2], 0, 20, point[0], point[1], 20, 20, true);
            point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][3][0] + this.playerX;
            point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][3][1] + this.playerY;
            this.graphics.drawRGB(GameConfig.particleRgb[3], 0, 20, point[0], point[1], 20, 20, true);
            ++this.ultStep;
            return;
         }

         if(this.ultStep == 6) {
            int[] point = new int[2];
            int width = this.getImage(new StringBuffer().append("ld_").append(this.ultRadius << 1).append(".png").toString()).getWidth();
            int height = this.getImage(new StringBuffer().append("ld_").append(this.ultRadius << 1).append(".png").toString()).getHeight();
            this.graphics.drawImage(this.getImage(new StringBuffer().append("ld_").append(this.ultRadius << 1).append(".png").toString()), this.playerX - width / 2, this.playerY - height / 2, Graphics.TOP | Graphics.LEFT);
            // Step 6 cycles three particle sets: colour slots 0-3, 8-11 and 4-7 at offset entries
            // 0-3, 4-7 and 8-11.
            if(this.ultFrame == 0) {
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][0][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][0][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[0], 0, 20, point[0], point[1], 20, 20, true);
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][1][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][1][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[1], 0, 20, point[0], point[1], 20, 20, true);
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][2][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][2][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[2], 0, 20, point[0], point[1], 20, 20, true);
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][3][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][3][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[3], 0, 20, point[0], point[1], 20, 20, true);
               ++this.ultFrame;
               return;
            }

            if(this.ultFrame == 1) {
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][4][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][4][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[8], 0, 20, point[0], point[1], 20, 20, true);
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][5][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][5][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[9], 0, 20, point[0], point[1], 20, 20, true);
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][6][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][6][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[10], 0, 20, point[0], point[1], 20, 20, true);
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][7][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][7][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[11], 0, 20, point[0], point[1], 20, 20, true);
               ++this.ultFrame;
               return;
            }

            if(this.ultFrame == 2) {
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][8][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][8][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[4], 0, 20, point[0], point[1], 20, 20, true);
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][9][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][9][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[5], 0, 20, point[0], point[1], 20, 20, true);
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][10][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][10][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[6], 0, 20, point[0], point[1], 20, 20, true);
               point[0] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][11][0] + this.playerX;
               point[1] = GameConfig.effectOffsets[(this.ultRadius << 1) / 10 - 15][11][1] + this.playerY;
               this.graphics.drawRGB(GameConfig.particleRgb[7], 0, 20, point[0], point[1], 20, 20, true);
               this.ultFrame = 0;
            }
         }
      }

   }

   private void drawDrops() {
      // Draws the drops and, in play, moves each down 1 px and advances its frame.
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if(this.drops.size() > 0) {
         for(int i = 0; i < this.drops.size(); ++i) {
            int[] drop = (int[])this.drops.elementAt(i);
            String[] frames = this.imageNames.getUnitFrames(drop[0], "M");
            Image image = this.getImage(frames[drop[3]]);
            this.graphics.drawImage(image, drop[1], drop[2], Graphics.TOP | Graphics.LEFT);
            if(this.state == 0) {
               ++drop[2];
               ++drop[3];
               if(drop[3] > frames.length - 1) {
                  drop[3] = 0;
               }
            }
         }
      }

   }

   private void drawShots() {
      // In play, shots rise 4 px per frame and loop their frames.
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      if(this.shots.size() > 0) {
         for(int i = 0; i < this.shots.size(); ++i) {
            int[] shot;
            if((shot = (int[])this.shots.elementAt(i)) != null) {
               String[] frames = this.imageNames.getUnitFrames(shot[0], "M");
               Image image = this.getImage(frames[shot[3]]);
               this.graphics.drawImage(image, shot[1], shot[2], Graphics.TOP | Graphics.LEFT);
               if(this.state == 0) {
                  shot[2] -= 4;
                  ++shot[3];
                  if(shot[3] > frames.length - 1) {
                     shot[3] = 0;
                  }
               }
            }
         }
      }

   }

   private void updateEnemies() {
      // Per enemy: advances its enemyY counter once spawned; for status 4 plays the shared
      // explosion and finishes the kill; for live statuses 1, 5 and 6 draws the sprite, hp and
      // shield bars, the floating damage number and attached items, and moves it according to its
      // status.
      int topHeight = this.getImage("t.png").getHeight();

      for(int i = 0; i < this.enemies.length; ++i) {
         // enemyY grows at full speed whatever the status, including dead and escaped enemies;
         // only spawn timing reads it.
         if(this.enemies[i][1] > 0) {
            this.enemyY[i] += GameConfig.monsterSpeed[this.enemies[i][0] - 30];
         }

         // Status 0, 2 and 3 draw nothing; of those handled in this branch only 4 shows anything.
         if(this.enemies[i][1] != 1 && this.enemies[i][1] != 5 && this.enemies[i][1] != 6) {
            if(this.enemies[i][1] == 4) {
               String[] deathFrames = this.imageNames.frames;
               Image image;
               if((image = this.getImage(deathFrames[this.deathFrame])) != null) {
                  this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                  // The explosion is centred on the middle of the enemy's current sprite frame.
                  this.graphics.drawImage(image, this.enemies[i][3] + this.getImage(deathFrames[this.enemies[i][6]]).getWidth() / 2, this.enemies[i][4] + topHeight + this.getImage(deathFrames[this.enemies[i][6]]).getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                  ++this.deathFrame;
                  // When the shared explosion ends the enemy becomes status 2 (dead) and pays out
                  // mana (capped at the maximum), one kill, exp and money.
                  if(this.deathFrame >= deathFrames.length) {
                     this.deathFrame = 0;
                     this.enemies[i][1] = 2;
                     this.mana += GameConfig.manaGain[this.enemies[i][0] - 30];
                     if(this.mana > this.getMaxMana(this.towerType)) {
                        this.mana = this.getMaxMana(this.towerType);
                     }

                     ++this.ufoKills;
                     this.gainedExp += GameConfig.expReward[this.enemies[i][0] - 30];
                     this.gainedMoney += GameConfig.moneyReward[this.enemies[i][0] - 30];
                     // release the enemy's attached items as drops
                     if(i < this.enemies.length && i < this.enemyAttacks.length) {
                        int dropTop = this.getImage("t.png").getHeight();
                        if(this.enemyAttacks[i][0] >= 0) {
                           // An attached item whose id/2 is 4 becomes a homing missile, any other
                           // a falling drop; slot 0's item is released 20 px right of slot 1's.
                           if(this.enemyAttacks[i][0] / 2 == 4) {
                              this.missiles.addElement(new int[]{this.enemyAttacks[i][0], this.enemies[i][3] + 20, this.enemies[i][4] + dropTop, 0});
                           } else {
                              this.drops.addElement(new int[]{this.enemyAttacks[i][0], this.enemies[i][3] + 20, this.enemies[i][4] + dropTop, 0});
                           }
                        }

                        if(this.enemyAttacks[i][3] >= 0) {
                           if(this.enemyAttacks[i][3] / 2 == 4) {
                              this.missiles.addElement(new int[]{this.enemyAttacks[i][3], this.enemies[i][3], this.enemies[i][4] + dropTop, 0});
                           } else {
                              this.drops.addElement(new int[]{this.enemyAttacks[i][3], this.enemies[i][3], this.enemies[i][4] + dropTop, 0});
                           }
                        }

                        // Slots are emptied so each item is released once.
                        this.enemyAttacks[i][3] = this.enemyAttacks[i][0] = -1;
                        this.enemyAttacks[i][5] = this.enemyAttacks[i][4] = this.enemyAttacks[i][2] = this.enemyAttacks[i][1] = 0;
                     }
                  }
               }
            }
         } else {
            // Frame index is clamped first because the frame count can differ between enemy types.
            String[] frames = this.imageNames.getMonsterFrames(this.enemies[i][0]);
            if(this.enemies[i][6] > frames.length - 1) {
               this.enemies[i][6] = 0;
            }

            Image image = this.getImage(frames[this.enemies[i][6]]);
            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            this.graphics.drawImage(image, this.enemies[i][3], this.enemies[i][4] + topHeight, Graphics.TOP | Graphics.LEFT);
            int barWidth = this.getImage("d_x.png").getWidth();
            int barHeight = this.getImage("d_x.png").getHeight();
            // Bars are clipped images showing the hp share of the full bar; e.g. hp 30 of 60 with
            // a 40 px bar shows 20 px.
            int hpWidth = this.enemies[i][2] * barWidth / GameConfig.monsterHp[this.enemies[i][0] - 30];
            int barX = this.enemies[i][3] + (image.getWidth() - barWidth) / 2;
            int barY = this.enemies[i][4] + topHeight + image.getHeight() + barHeight;
            this.graphics.setClip(barX, barY, hpWidth, barHeight);
            this.graphics.drawImage(this.getImage("d_x.png"), barX, barY, Graphics.TOP | Graphics.LEFT);
            // The shield bar sits lower, scaled by the shield's share of eliteHp.
            if(this.enemies[i][7] > 0) {
               int shieldWidth = this.getImage("d_j.png").getWidth();
               int shieldHeight = this.getImage("d_j.png").getHeight();
               int shieldFill = this.enemies[i][7] * shieldWidth / GameConfig.eliteHp[this.enemies[i][0] - 36];
               int shieldX = this.enemies[i][3] + (image.getWidth() - shieldWidth) / 2;
               int shieldY = this.enemies[i][4] + topHeight + image.getHeight() + shieldHeight * 3;
               this.graphics.setClip(shieldX, shieldY, shieldFill, shieldHeight);
               this.graphics.drawImage(this.getImage("d_j.png"), shieldX, shieldY, Graphics.TOP | Graphics.LEFT);
            }

            if(this.state == 0) {
               // Status 1 moves at full speed, 5 (slowed) at half speed, and 6 (held) stays put.
               if(this.enemies[i][1] > 0) {
                  if(this.enemies[i][1] != 1 && this.enemies[i][1] != 2) {
                     if(this.enemies[i][1] == 5) {
                        this.enemies[i][4] += GameConfig.monsterSpeed[this.enemies[i][0] - 30] / 2;
                     } else if(this.enemies[i][1] == 6 || this.enemies[i][1] == 4) {
                        this.enemies[i][4] = this.enemies[i][4];
                     }
                  } else {
                     this.enemies[i][4] += GameConfig.monsterSpeed[this.enemies[i][0] - 30];
                  }
               }

               // With nothing attached the damage label is cleared.
               if(this.enemyAttacks[i][0] < 0 && this.enemyAttacks[i][3] < 0) {
                  this.damageLabels[i][2] = this.damageLabels[i][1] = this.damageLabels[i][0] = 0;
               } else {
                  // For 2 of every 6 ticks the hit overlay flashes and the label restarts at the
                  // enemy's top with the damage its attached items deal per tick, scaled by
                  // bonusPercent when a type 2 ultimate covers the enemy.
                  if(this.animTicks[i] % 6 < 2) {
                     this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                     this.graphics.drawImage(this.getImage(ImageNames.monsterImageName(this.enemies[i][0])), this.enemies[i][3], this.enemies[i][4] + topHeight, Graphics.TOP | Graphics.LEFT);
                     this.damageLabels[i][0] = this.enemies[i][3] + 16;
                     this.damageLabels[i][1] = this.enemies[i][4] + topHeight;
                     int hitX = this.enemies[i][3] + GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][0];
                     int hitY = this.enemies[i][4] + topHeight + GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][1];
                     int hitW = GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][2];
                     int hitH = GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][3];
                     if(this.enemyAttacks[i][0] >= 0) {
                        if(this.ultActive && this.towerType == 2 && DrawUtil.circleHitsRect(this.playerX, this.playerY, this.ultRadius, hitX, hitY, hitW, hitH)) {
                           this.damageLabels[i][2] = GameConfig.attackDamage[this.enemyAttacks[i][0]] * GameConfig.bonusPercent[this.levelIndex] / 100;
                        } else {
                           this.damageLabels[i][2] = GameConfig.attackDamage[this.enemyAttacks[i][0]];
                        }
                     }

                     if(this.enemyAttacks[i][3] >= 0) {
                        if(this.ultActive && this.towerType == 2 && DrawUtil.circleHitsRect(this.playerX, this.playerY, this.ultRadius, hitX, hitY, hitW, hitH)) {
                           this.damageLabels[i][2] += GameConfig.attackDamage[this.enemyAttacks[i][3]] * GameConfig.bonusPercent[this.levelIndex] / 100;
                        } else {
                           this.damageLabels[i][2] += GameConfig.attackDamage[this.enemyAttacks[i][3]];
                        }
                     }
                  }

                  ++this.animTicks[i];
               }

               // The label rises 3 px per frame and is no longer drawn once it reaches the top
               // bar.
               if(this.damageLabels[i][2] > 0 && this.damageLabels[i][1] > topHeight) {
                  String digits = String.valueOf(this.damageLabels[i][2]);
                  int digitsWidth = this.getImage("sz2.png").getWidth();
                  int digitsHeight = this.getImage("sz2.png").getHeight();

                  for(int k = 0; k < digits.length(); ++k) {
                     String digit = digits.substring(k, k + 1);
                     // sz2.png holds ten equal digit cells; each digit clips one cell and shifts
                     // the strip left by that many cells, e.g. a 100 px strip drawing 7 in
                     // position 1 clips x+10 to x+20 and draws the strip at x+10-70.
                     this.graphics.setClip(this.damageLabels[i][0] + k * digitsWidth / 10, this.damageLabels[i][1], digitsWidth / 10, digitsHeight);
                     this.graphics.drawImage(this.getImage("sz2.png"), this.damageLabels[i][0] + k * digitsWidth / 10 - Integer.parseInt(digit) * digitsWidth / 10, this.damageLabels[i][1], Graphics.TOP | Graphics.LEFT);
                  }

                  this.damageLabels[i][1] -= 3;
               }
            }

            this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Slot 0's item is drawn on the enemy's right edge, slot 1's mirrored on its left.
            if(this.enemyAttacks[i][0] >= 0) {
               String[] attackFrames = this.imageNames.getUnitFrames(this.enemyAttacks[i][0], "G");
               Image attackImage;
               if(this.enemyAttacks[i][2] < attackFrames.length) {
                  attackImage = this.getImage(attackFrames[this.enemyAttacks[i][2]]);
                  if(this.state == 0) {
                     ++this.enemyAttacks[i][2];
                  }

                  // Items whose id/2 is 6 play once: after the last frame they hold it, and
                  // clearAttacker deals their damage in one hit and detaches them.
                  if(this.enemyAttacks[i][0] / 2 == 6 && this.enemyAttacks[i][2] >= attackFrames.length) {
                     this.enemyAttacks[i][2] = attackFrames.length - 1;
                     this.clearAttacker(i, 0);
                  }
               } else {
                  this.enemyAttacks[i][2] = 0;
                  attackImage = this.getImage(attackFrames[this.enemyAttacks[i][2]]);
               }

               this.graphics.drawImage(attackImage, this.enemies[i][3] + image.getWidth() - attackImage.getWidth() / 2 - 7, this.enemies[i][4] + topHeight - attackImage.getHeight() / 2 + 5, Graphics.TOP | Graphics.LEFT);
               // The item icon blinks 2 ticks in 10 once its hp differs from its starting value,
               // except on types 45 to 47.
               if(this.enemyAttacks[i][1] != this.enemyAttacks[i][6] && (this.enemies[i][0] - 30) / 3 != 5 && this.animTicks[i] % 10 < 2) {
                  this.graphics.drawImage(this.getImage(ImageNames.attackIconName(this.enemyAttacks[i][0])), this.enemies[i][3] + image.getWidth() - attackImage.getWidth() / 2 - 7, this.enemies[i][4] + topHeight - attackImage.getHeight() / 2 + 5, Graphics.TOP | Graphics.LEFT);
               }
            }

            // Slot 1 uses the same rules with its own frame and hp fields.
            if(this.enemyAttacks[i][3] >= 0) {
               String[] attackFrames = this.imageNames.getUnitFrames(this.enemyAttacks[i][3], "G");
               Image attackImage;
               if(this.enemyAttacks[i][5] < attackFrames.length) {
                  attackImage = this.getImage(attackFrames[this.enemyAttacks[i][5]]);
                  if(this.state == 0) {
                     ++this.enemyAttacks[i][5];
                  }

                  if(this.enemyAttacks[i][3] / 2 == 6 && this.enemyAttacks[i][5] >= attackFrames.length) {
                     this.enemyAttacks[i][5] = attackFrames.length - 1;
                     this.clearAttacker(i, 1);
                  }
               } else {
                  this.enemyAttacks[i][5] = 0;
                  attackImage = this.getImage(attackFrames[this.enemyAttacks[i][5]]);
               }

               DrawUtil.drawMirrored(this.graphics, attackImage, this.enemies[i][3] - attackImage.getWidth() / 2 + 7, this.enemies[i][4] + topHeight - attackImage.getHeight() / 2 + 5);
               if(this.enemyAttacks[i][4] != this.enemyAttacks[i][7] && (this.enemies[i][0] - 30) / 3 != 5 && this.animTicks[i] % 10 < 2) {
                  DrawUtil.drawMirrored(this.graphics, this.getImage(ImageNames.attackIconName(this.enemyAttacks[i][3])), this.enemies[i][3] - attackImage.getWidth() / 2 + 7, this.enemies[i][4] + topHeight - attackImage.getHeight() / 2 + 5);
               }
            }

            // The sprite frame advances only in play.
            if(this.state == 0) {
               ++this.enemies[i][6];
               if(this.enemies[i][6] > frames.length - 1) {
                  this.enemies[i][6] = 0;
               }
            }
         }
      }

   }

   private void clearAttacker(int index, int slot) {
      // Applies a one-shot item's damage from slot 0 or 1 and detaches it.
      if(slot == 0) {
         // On shielded types 36 to 38 the shield absorbs the hit first and only the overflow
         // reaches hp; e.g. shield 10 and damage 25 leave shield -15 and take 15 hp.
         if((this.enemies[index][0] - 30) / 3 == 2) {
            if(this.enemies[index][7] > 0) {
               this.enemies[index][7] -= GameConfig.attackDamage[this.enemyAttacks[index][0]];
               if(this.enemies[index][7] < 0) {
                  this.enemies[index][2] -= Math.abs(this.enemies[index][7]);
               }
            } else {
               this.enemies[index][2] -= GameConfig.attackDamage[this.enemyAttacks[index][0]];
            }
         } else {
            this.enemies[index][2] -= GameConfig.attackDamage[this.enemyAttacks[index][0]];
         }

         // The same damage also wears down the other slot's item unless that one is also one-shot;
         // at 0 or below it falls off.
         if(this.enemyAttacks[index][3] >= 0 && this.enemyAttacks[index][3] / 2 != 6) {
            this.enemyAttacks[index][4] -= GameConfig.attackDamage[this.enemyAttacks[index][0]];
            if(this.enemyAttacks[index][4] <= 0) {
               this.enemyAttacks[index][3] = -1;
            }
         }

         this.enemyAttacks[index][0] = -1;
         return;
      }

      // Slot 1 mirrors slot 0, hitting slot 0's item instead.
      if(slot == 1) {
         if((this.enemies[index][0] - 30) / 3 == 2) {
            if(this.enemies[index][7] > 0) {
               this.enemies[index][7] -= GameConfig.attackDamage[this.enemyAttacks[index][3]];
               if(this.enemies[index][7] < 0) {
                  this.enemies[index][2] -= Math.abs(this.enemies[index][7]);
               }
            } else {
               this.enemies[index][2] -= GameConfig.attackDamage[this.enemyAttacks[index][3]];
            }
         } else {
            this.enemies[index][2] -= GameConfig.attackDamage[this.enemyAttacks[index][3]];
         }

         if(this.enemyAttacks[index][0] >= 0 && this.enemyAttacks[index][0] / 2 != 6) {
            this.enemyAttacks[index][1] -= GameConfig.attackDamage[this.enemyAttacks[index][3]];
            if(this.enemyAttacks[index][1] <= 0) {
               this.enemyAttacks[index][0] = -1;
            }
         }

         this.enemyAttacks[index][3] = -1;
      }

   }

   private void checkPlayerHits() {
      // Applies the ultimate's area effect to live enemies, then contact damage from enemies
      // touching the tower, and sets the move speed for the next frame.
      if(this.ultActive) {
         int topHeight = this.getImage("t.png").getHeight();

         for(int i = 0; i < this.enemies.length; ++i) {
            // Only live statuses 1, 5 and 6 are affected.
            if(this.enemies[i][1] != 2 && this.enemies[i][1] != 0 && this.enemies[i][1] != 3 && this.enemies[i][1] != 4) {
               int hitX = this.enemies[i][3] + GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][0];
               int hitY = this.enemies[i][4] + topHeight + GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][1];
               int hitW = GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][2];
               int hitH = GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][3];
               // Inside the ring: type 1 slows an enemy on the first frame and holds it on the
               // next, type 3 holds it at once, and type 2 deals the attached items' damage scaled
               // by bonusPercent every frame.
               if(DrawUtil.circleHitsRect(this.playerX, this.playerY, this.ultRadius, hitX, hitY, hitW, hitH)) {
                  if(this.towerType == 1) {
                     if(this.enemies[i][1] == 1) {
                        this.enemies[i][1] = 5;
                     } else if(this.enemies[i][1] == 5) {
                        this.enemies[i][1] = 6;
                     }
                  } else if(this.towerType == 3) {
                     this.enemies[i][1] = 6;
                  } else if(this.towerType == 2) {
                     if(this.enemyAttacks[i][0] >= 0) {
                        this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][0]] * GameConfig.bonusPercent[this.levelIndex] / 100;
                     }

                     if(this.enemyAttacks[i][3] >= 0) {
                        this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][3]] * GameConfig.bonusPercent[this.levelIndex] / 100;
                     }
                  }
               } else if(this.enemyAttacks[i][0] == -1 && this.enemyAttacks[i][3] == -1 && (this.enemies[i][1] == 5 || this.enemies[i][1] == 6)) {
                  this.enemies[i][1] = 1;
               }
            }
         }
      }

      // The contact check runs whether or not the ultimate is on.
      int topHeight = this.getImage("t.png").getHeight();
      int boxH = 0;
      int boxW = 0;
      int boxY = 0;
      int boxX = 0;
      if(this.towerType == 1) {
         boxW = GameConfig.towerBox1[2];
         boxH = GameConfig.towerBox1[3];
         boxX = this.playerX - boxW / 2;
         boxY = this.playerY - boxH / 2;
      } else if(this.towerType == 2) {
         boxW = GameConfig.towerBox2[2];
         boxH = GameConfig.towerBox2[3];
         boxX = this.playerX - boxW / 2;
         boxY = this.playerY - boxH / 2;
      } else if(this.towerType == 3) {
         boxW = GameConfig.towerBox3[2];
         boxH = GameConfig.towerBox3[3];
         boxX = this.playerX - boxW / 2;
         boxY = this.playerY - boxH / 2;
      }

      int touched = 0;

      for(int i = 0; i < this.enemies.length; ++i) {
         int hitX = this.enemies[i][3] + GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][0];
         int hitY = this.enemies[i][4] + topHeight + GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][1];
         int hitW = GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][2];
         int hitH = GameConfig.monsterHitBoxes[this.enemies[i][0] - 30][3];
         // Contact damage repeats every frame of overlap; hitFlash toggles on each hit so the HUD
         // overlay blinks.
         if((this.enemies[i][1] == 1 || this.enemies[i][1] == 5 || this.enemies[i][1] == 6) && DrawUtil.rectsOverlap(hitX, hitY, hitW, hitH, boxX, boxY, boxW, boxH)) {
            this.hp -= GameConfig.hitDamage[this.enemies[i][0] - 30];
            ++this.hitCount;
            this.hitFlash = !this.hitFlash;
            if(this.hp <= 0) {
               this.state = 1;
            }

            touched = 1;
         }
      }

      // touching an enemy slows the tower down
      if(touched != 0) {
         this.moveSpeed = this.getMoveSpeed(this.towerType) / 2;
         return;
      }

      // With no contact, full speed returns and the contact flash stops.
      this.moveSpeed = this.getMoveSpeed(this.towerType);
      this.hitFlash = false;
   }

   private void updateDrops() {
      // Collects drops touching the tower into the matching skill slot, then removes drops below
      // the screen, each counted in monstersLost. The index advances only when nothing was removed
      // at it.
      int i = 0;
      while(i < this.drops.size()) {
         int[] drop;
         if((drop = (int[])this.drops.elementAt(i)) != null) {
            // Each item's pickup box comes from attackOffsets: an x and y offset from the drop's
            // position plus a width and height.
            int dropX = drop[1] + GameConfig.attackOffsets[drop[0]][0];
            int dropY = drop[2] + GameConfig.attackOffsets[drop[0]][1];
            int dropW = GameConfig.attackOffsets[drop[0]][2];
            int dropH = GameConfig.attackOffsets[drop[0]][3];
            int boxH = 0;
            int boxW = 0;
            int boxY = 0;
            int boxX = 0;
            if(this.towerType == 1) {
               boxW = GameConfig.towerBox1[2];
               boxH = GameConfig.towerBox1[3];
               boxX = this.playerX - boxW / 2;
               boxY = this.playerY - boxH / 2;
            } else if(this.towerType == 2) {
               boxW = GameConfig.towerBox2[2];
               boxH = GameConfig.towerBox2[3];
               boxX = this.playerX - boxW / 2;
               boxY = this.playerY - boxH / 2;
            } else if(this.towerType == 3) {
               boxW = GameConfig.towerBox3[2];
               boxH = GameConfig.towerBox3[3];
               boxX = this.playerX - boxW / 2;
               boxY = this.playerY - boxH / 2;
            }

            // A drop with no matching slot is still removed on contact.
            if(DrawUtil.rectsOverlap(boxX, boxY, boxW, boxH, dropX, dropY, dropW, dropH)) {
               for(int j = 0; j < this.skills.length; ++j) {
                  if(this.skills[j][0] == drop[0]) {
                     ++this.skills[j][1];
                     break;
                  }
               }

               this.drops.removeElementAt(i);
               continue;
            }

            ++i;
         }
      }

      // Lost-drop pass; it runs after pickup so a drop caught on its last frame counts as
      // collected.
      int j = 0;
      while(j < this.drops.size()) {
         int[] drop;
         if((drop = (int[])this.drops.elementAt(j)) != null) {
            if(drop[2] > GameConfig.screenHeight) {
               this.drops.removeElementAt(j);
               ++this.monstersLost;
               continue;
            }

            ++j;
         }
      }

   }

   private void updateShots() {
      // Removes shots that passed the top bar (each counted in monstersLost), attaches shots to
      // enemies they overlap, then ends the battle in defeat when no charges, attachments or items
      // in flight remain.
      if(this.shots.size() > 0) {
         int topHeight = this.getImage("t.png").getHeight();
         int i = 0;
         while(i < this.shots.size()) {
            int[] shot = (int[])this.shots.elementAt(i);
            // A shot counts as gone once it is a full shot height above the bottom of the top bar.
            if(shot[2] < topHeight - GameConfig.shotSize[1]) {
               this.shots.removeElementAt(i);
               ++this.monstersLost;
               continue;
            }

            ++i;
         }

         // Only live enemies (1, 5, 6) take attachments; enemies are checked in array order, so an
         // earlier enemy gets a shot that overlaps two.
         for(int e = 0; e < this.enemies.length; ++e) {
            if(this.enemies[e][1] == 1 || this.enemies[e][1] == 5 || this.enemies[e][1] == 6) {
               int hitX = this.enemies[e][3] + GameConfig.monsterHitBoxes[this.enemies[e][0] - 30][0];
               int hitY = this.enemies[e][4] + topHeight + GameConfig.monsterHitBoxes[this.enemies[e][0] - 30][1];
               int hitW = GameConfig.monsterHitBoxes[this.enemies[e][0] - 30][2];
               int hitH = GameConfig.monsterHitBoxes[this.enemies[e][0] - 30][3];
               int j = 0;

               while(j < this.shots.size()) {
                  int[] shot;
                  if((shot = (int[])this.shots.elementAt(j)) != null) {
                     // The shot's box comes from attackOffsets by item id, 20 px lower than the
                     // shot's y.
                     if(DrawUtil.rectsOverlap(hitX, hitY, hitW, hitH, shot[1] + GameConfig.attackOffsets[shot[0]][0], shot[2] + 20 + GameConfig.attackOffsets[shot[0]][1], GameConfig.attackOffsets[shot[0]][2], GameConfig.attackOffsets[shot[0]][3])) {
                        // try to attach the shot to the enemy
                        int attached = 0;
                        if(j < this.shots.size() && e < this.enemies.length) {
                           int[] hitShot = (int[])this.shots.elementAt(j);
                           // monsterKind 2 takes up to two items, filling slot 0 first; kind 1
                           // takes one and only when both slots are empty. A shot that cannot
                           // attach keeps flying.
                           if(GameConfig.monsterKind[this.enemies[e][0] - 30] == 2) {
                              if(this.enemyAttacks[e][0] == -1) {
                                 this.enemyAttacks[e][0] = hitShot[0];
                                 // Item 18 takes the tower's current hp as its hp; others start at
                                 // attackCaps. The starting value is kept in [6] or [7] for the
                                 // icon blink.
                                 if(this.enemyAttacks[e][0] == 18) {
                                    this.enemyAttacks[e][1] = this.enemyAttacks[e][6] = this.hp;
                                 } else {
                                    this.enemyAttacks[e][1] = this.enemyAttacks[e][6] = GameConfig.attackCaps[hitShot[0]];
                                 }

                                 this.enemyAttacks[e][2] = 0;
                                 attached = 1;
                              } else if(this.enemyAttacks[e][3] == -1) {
                                 this.enemyAttacks[e][3] = hitShot[0];
                                 if(this.enemyAttacks[e][3] == 18) {
                                    this.enemyAttacks[e][4] = this.enemyAttacks[e][7] = this.hp;
                                 } else {
                                    this.enemyAttacks[e][4] = this.enemyAttacks[e][7] = GameConfig.attackCaps[hitShot[0]];
                                 }

                                 this.enemyAttacks[e][5] = 0;
                                 attached = 1;
                              }
                           } else if(GameConfig.monsterKind[this.enemies[e][0] - 30] == 1) {
                              if(this.enemyAttacks[e][0] < 0 && this.enemyAttacks[e][3] < 0) {
                                 this.enemyAttacks[e][0] = hitShot[0];
                                 this.enemyAttacks[e][1] = GameConfig.attackCaps[hitShot[0]];
                                 this.enemyAttacks[e][2] = 0;
                                 attached = 1;
                              } else {
                                 attached = 0;
                              }
                           }
                        }

                        // Removing an attached shot shifts the next one into index j, so j is not
                        // advanced.
                        if(attached != 0) {
                           this.shots.removeElementAt(j);
                           continue;
                        }

                        ++j;
                        continue;
                     }

                     ++j;
                  }
               }
            }
         }
      }

      // The battle can go on while any slot still has charges.
      int active = 0;
      for(int i = 0; i < this.skills.length; ++i) {
         if(this.skills[i][1] > 0) {
            active = 1;
            break;
         }
      }

      // Items still attached can finish enemies, so they count as activity too.
      for(int i = 0; i < this.enemyAttacks.length; ++i) {
         if(this.enemyAttacks[i][0] >= 0 || this.enemyAttacks[i][3] >= 0) {
            active = 1;
            break;
         }
      }

      // Shots, drops and missiles in flight can still hit or become charges.
      if(this.shots.size() > 0 || this.drops.size() > 0 || this.missiles.size() > 0) {
         active = 1;
      }

      // nothing left to fire and nothing in flight: the battle is lost
      if(active == 0) {
         this.state = 1;
      }

   }

   private void updateAttackers() {
      // Per-frame effect of attached items, except one-shot items (id/2 == 6), which clearAttacker
      // handles. Damage depends on the enemy category (type-30)/3; healing, the item 18 transfer
      // and the enemy's movement status are settled after.
      for(int i = 0; i < this.enemyAttacks.length; ++i) {
         // Category 2 (types 36 to 38): the shield takes the damage while it is above 0, except
         // from items 6, 7 and 17, which go straight to hp; items do not wear out here.
         if((this.enemies[i][0] - 30) / 3 == 2) {
            if(this.enemyAttacks[i][0] >= 0 && this.enemyAttacks[i][0] / 2 != 6) {
               if(this.enemyAttacks[i][0] != 6 && this.enemyAttacks[i][0] != 7 && this.enemyAttacks[i][0] != 17) {
                  if(this.enemies[i][7] > 0) {
                     this.enemies[i][7] -= GameConfig.attackDamage[this.enemyAttacks[i][0]];
                  } else {
                     this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][0]];
                  }
               } else {
                  this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][0]];
               }
            }

            if(this.enemyAttacks[i][3] >= 0 && this.enemyAttacks[i][3] / 2 != 6) {
               if(this.enemyAttacks[i][3] != 6 && this.enemyAttacks[i][3] != 7 && this.enemyAttacks[i][3] != 17) {
                  if(this.enemies[i][7] > 0) {
                     this.enemies[i][7] -= GameConfig.attackDamage[this.enemyAttacks[i][3]];
                  } else {
                     this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][3]];
                  }
               } else {
                  this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][3]];
               }
            }
         } else if((this.enemies[i][0] - 30) / 3 == 1) {
            if(this.enemyAttacks[i][0] >= 0 && this.enemyAttacks[i][0] / 2 != 6) {
               this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][0]];
               if(this.enemyAttacks[i][0] != 10 && this.enemyAttacks[i][0] != 11 && this.enemyAttacks[i][0] != 17) {
                  this.enemyAttacks[i][1] -= GameConfig.attackDecay1[this.enemies[i][0] - 33];
                  if(this.enemyAttacks[i][1] <= 0) {
                     ++this.monstersLost;
                     this.enemyAttacks[i][0] = -1;
                  }
               }
            }

            if(this.enemyAttacks[i][3] >= 0 && this.enemyAttacks[i][3] / 2 != 6) {
               this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][3]];
               if(this.enemyAttacks[i][3] != 10 && this.enemyAttacks[i][3] != 11 && this.enemyAttacks[i][3] != 17) {
                  this.enemyAttacks[i][4] -= GameConfig.attackDecay1[this.enemies[i][0] - 33];
                  if(this.enemyAttacks[i][4] <= 0) {
                     this.enemyAttacks[i][3] = -1;
                     ++this.monstersLost;
                  }
               }
            }
         } else if((this.enemies[i][0] - 30) / 3 == 4) {
            if(this.enemyAttacks[i][0] >= 0 && this.enemyAttacks[i][0] / 2 != 6) {
               this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][0]];
               this.enemyAttacks[i][1] -= GameConfig.attackDecay4[this.enemies[i][0] - 42];
               if(this.enemyAttacks[i][1] <= 0) {
                  this.enemyAttacks[i][0] = -1;
                  ++this.monstersLost;
               }
            }

            if(this.enemyAttacks[i][3] >= 0 && this.enemyAttacks[i][3] / 2 != 6) {
               this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][3]];
               this.enemyAttacks[i][4] -= GameConfig.attackDecay4[this.enemies[i][0] - 42];
               if(this.enemyAttacks[i][4] <= 0) {
                  this.enemyAttacks[i][3] = -1;
                  ++this.monstersLost;
               }
            }
         } else {
            if(this.enemyAttacks[i][0] >= 0 && this.enemyAttacks[i][0] / 2 != 6) {
               this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][0]];
            }

            if(this.enemyAttacks[i][3] >= 0 && this.enemyAttacks[i][3] / 2 != 6) {
               this.enemies[i][2] -= GameConfig.attackDamage[this.enemyAttacks[i][3]];
            }
         }

         // healers restore the partner item's hp
         if((this.enemyAttacks[i][0] == 14 || this.enemyAttacks[i][0] == 15) && this.enemyAttacks[i][3] >= 0 && this.enemyAttacks[i][3] / 2 != 6) {
            this.enemyAttacks[i][4] += GameConfig.healAmount[this.enemyAttacks[i][0] - 14];
            // Healing does not lift the partner above its attackCaps value; e.g. cap 50, hp 45 and
            // heal 10 end at 50.
            if(this.enemyAttacks[i][4] > GameConfig.attackCaps[this.enemyAttacks[i][3]]) {
               this.enemyAttacks[i][4] = GameConfig.attackCaps[this.enemyAttacks[i][3]];
            }
         }

         if((this.enemyAttacks[i][3] == 14 || this.enemyAttacks[i][3] == 15) && this.enemyAttacks[i][0] >= 0 && this.enemyAttacks[i][0] / 2 != 6) {
            this.enemyAttacks[i][1] += GameConfig.healAmount[this.enemyAttacks[i][3] - 14];
            if(this.enemyAttacks[i][1] > GameConfig.attackCaps[this.enemyAttacks[i][0]]) {
               this.enemyAttacks[i][1] = GameConfig.attackCaps[this.enemyAttacks[i][0]];
            }
         }

         // When the enemy carrying item 18 is at 0 hp or below, the item passes with its remaining
         // hp to another live enemy through assignAttack.
         if(this.enemyAttacks[i][0] == 18 && this.enemies[i][2] <= 0) {
            this.assignAttack(this.enemyAttacks[i][1]);
            this.enemyAttacks[i][0] = -1;
         }

         if(this.enemyAttacks[i][3] == 18 && this.enemies[i][2] <= 0) {
            this.assignAttack(this.enemyAttacks[i][4]);
            this.enemyAttacks[i][3] = -1;
         }

         // Items 4 and 17 count 1 and item 5 counts 2 toward holding.
         int holding = 0;
         if(this.enemyAttacks[i][0] == 4 || this.enemyAttacks[i][0] == 17) {
            ++holding;
         }

         if(this.enemyAttacks[i][0] == 5) {
            holding += 2;
         }

         if(this.enemyAttacks[i][3] == 4 || this.enemyAttacks[i][3] == 17) {
            ++holding;
         }

         if(this.enemyAttacks[i][3] == 5) {
            holding += 2;
         }

         // Any holding makes the enemy stand still (6), otherwise any attachment slows it (5), and
         // with none left a slowed or held enemy goes back to 1.
         if(holding > 0) {
            this.enemies[i][1] = 6;
         } else if(this.enemyAttacks[i][0] >= 0 || this.enemyAttacks[i][3] >= 0) {
            this.enemies[i][1] = 5;
         }

         if(this.enemyAttacks[i][0] == -1 && this.enemyAttacks[i][3] == -1 && (this.enemies[i][1] == 5 || this.enemies[i][1] == 6)) {
            this.enemies[i][1] = 1;
         }
      }

   }

   private void assignAttack(int value) {
      // Gives item 18 with the given hp to the first live enemy in array order that can take it:
      // types 45 to 47 only when both slots are empty, others in slot 0, then slot 1. If none can,
      // nobody receives it.
      for(int i = 0; i < this.enemies.length; ++i) {
         if(this.enemies[i][1] == 1 || this.enemies[i][1] == 5 || this.enemies[i][1] == 6) {
            if((this.enemies[i][0] - 30) / 3 == 5) {
               if(this.enemyAttacks[i][0] == -1 && this.enemyAttacks[i][3] == -1) {
                  this.enemyAttacks[i][0] = 18;
                  this.enemyAttacks[i][1] = value;
                  this.enemyAttacks[i][6] = value;
                  this.enemyAttacks[i][2] = 0;
                  return;
               }
            } else {
               if(this.enemyAttacks[i][0] == -1) {
                  this.enemyAttacks[i][0] = 18;
                  this.enemyAttacks[i][1] = value;
                  this.enemyAttacks[i][6] = value;
                  this.enemyAttacks[i][2] = 0;
                  return;
               }

               if(this.enemyAttacks[i][3] == -1) {
                  this.enemyAttacks[i][3] = 18;
                  this.enemyAttacks[i][4] = value;
                  this.enemyAttacks[i][7] = value;
                  this.enemyAttacks[i][5] = 0;
                  return;
               }
            }
         }
      }

   }

   private void updateWave() {
      // The first enemy spawns at once; each later one spawns when the previous enemy's enemyY
      // reaches this one's gap, e.g. gap 40 means the previous enemy has travelled 80 px from its
      // -40 start.
      if(this.spawnIndex == 0 && this.enemies[this.spawnIndex][1] == 0) {
         this.enemies[0][1] = 1;
         ++this.spawnIndex;
      } else if(this.spawnIndex < this.enemies.length && this.spawnIndex - 1 >= 0 && this.enemies[this.spawnIndex][1] == 0 && this.enemyY[this.spawnIndex - 1] >= this.enemies[this.spawnIndex][5]) {
         // After activation spawnIndex stays on the last index, where the status check stops
         // further spawns.
         this.enemies[this.spawnIndex][1] = 1;
         ++this.spawnIndex;
         if(this.spawnIndex >= this.enemies.length - 1) {
            this.spawnIndex = this.enemies.length - 1;
         }
      }

      for(int i = 0; i < this.enemies.length; ++i) {
         // Live enemies at 0 hp or below start dying (status 4); updateEnemies finishes the kill.
         if((this.enemies[i][1] == 1 || this.enemies[i][1] == 5 || this.enemies[i][1] == 6) && this.enemies[i][2] <= 0) {
            this.enemies[i][1] = 4;
         }
      }

      int topHeight = this.getImage("t.png").getHeight();
      int escaped = 0;

      for(int i = 0; i < this.enemies.length; ++i) {
         // Any enemy not yet dead whose y passes screenHeight minus the top bar becomes escaped
         // (3), including one still dying.
         if(this.enemies[i][4] > GameConfig.screenHeight - topHeight && this.enemies[i][1] != 2) {
            this.enemies[i][1] = 3;
         }

         if(this.enemies[i][1] == 3) {
            ++escaped;
         }
      }

      // This wave's escape count is recounted each frame, so earlier waves keep their final
      // counts.
      this.escapedPerWave[this.waveNumber - 1] = escaped;
      int totalEscaped = 0;

      for(int i = 0; i < this.escapedPerWave.length; ++i) {
         totalEscaped += this.escapedPerWave[i];
      }

      // The battle is lost once total escapes reach allowedEscapes.
      if(this.allowedEscapes - totalEscaped <= 0) {
         this.state = 1;
      }

      // The wave ends on the last array entry, the last to spawn, once it is dead or escaped.
      if((this.enemies[this.enemies.length - 1][1] == 2 || this.enemies[this.enemies.length - 1][1] == 3) && !this.waveEnding) {
         this.waveEndTime = System.currentTimeMillis();
         this.waveEnding = true;
      }

      // After two seconds the next wave starts, but only when no shots, drops, missiles or
      // attached items remain; until then the check repeats each frame.
      if(System.currentTimeMillis() - this.waveEndTime > 2000L && this.waveEnding) {
         int attached = 0;

         for(int i = 0; i < this.enemyAttacks.length; ++i) {
            if(this.enemyAttacks[i][0] >= 0) {
               ++attached;
            }

            if(this.enemyAttacks[i][3] >= 0) {
               ++attached;
            }
         }

         if(this.shots.size() == 0 && this.drops.size() == 0 && this.missiles.size() == 0 && attached == 0) {
            ++this.waveNumber;
            this.buildWave();
         }

         // Victory once waveNumber passes the wave count; buildWave has already run for that
         // number.
         if(this.waveData != null && this.waveNumber > this.waveData[0]) {
            this.state = 2;
         }
      }

      // Writes each enemy's status and y to standard output every frame.
      System.out.println("++++++++++++++++++++++");

      for(int i = 0; i < this.enemies.length; ++i) {
         System.out.print(new StringBuffer().append(this.enemies[i][1]).append(":").append(this.enemies[i][4]).append(",").toString());
      }

      System.out.println("++++++++++++++++++++++");
   }

   private void drawTower(String direction) {
      // Draws the tower centred on the player and, in play, advances its animation and drains 2
      // mana per frame while the ultimate is on, switching it off at 0; e.g. 100 mana lasts 50
      // frames.
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      String[] frames = null;
      if(this.towerType == 1) {
         frames = this.imageNames.getTowerFrames(1, direction);
      } else if(this.towerType == 2) {
         frames = this.imageNames.getTowerFrames(2, direction);
      } else if(this.towerType == 3) {
         frames = this.imageNames.getTowerFrames(3, direction);
      }

      // Facing R reuses the frames mirrored.
      if(direction.equals("R")) {
         DrawUtil.drawMirrored(this.graphics, this.getImage(frames[this.towerFrame]), this.playerX - this.baseWidth / 2, this.playerY - this.baseHeight / 2);
      } else {
         this.graphics.drawImage(this.getImage(frames[this.towerFrame]), this.playerX - this.baseWidth / 2, this.playerY - this.baseHeight / 2, Graphics.TOP | Graphics.LEFT);
      }

      if(this.state == 0) {
         ++this.towerFrame;
         if(this.towerFrame > frames.length - 1) {
            this.towerFrame = 0;
         }

         // The drain sits here, after drawUltimate, so the frame that empties the bar still shows
         // the effect.
         if(this.ultActive) {
            this.mana -= 2;
         }

         if(this.mana <= 0) {
            this.ultActive = false;
         }
      }

   }

   private void drawHud() {
      // Draws the top bar, touch buttons, tower flashes, skill slots, level, hp and mana bars,
      // stage number, remaining escapes and the money and exp readouts, in that order so later
      // items sit on top.
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.graphics.drawImage(this.getImage("t.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.graphics.drawImage(this.getImage("anjian1.png"), 10, 300, Graphics.BOTTOM | Graphics.LEFT);
      this.graphics.drawImage(this.getImage("anjian2.png"), 160, 285, Graphics.BOTTOM | Graphics.LEFT);
      this.graphics.drawImage(this.getImage("sj_888.png"), 0, 310, Graphics.BOTTOM | Graphics.LEFT);
      // Touch regions are built on the first HUD draw and passed to addRegions; each row is four
      // numbers for one rectangle, and the row index is the number handleKeys receives.
      if(this.touchRegions == null) {
         this.touchRegions = new int[17][4];
         this.touchRegions[0] = new int[]{32, 210, 37, 37};
         this.touchRegions[1] = new int[]{33, 288, 28, 37};
         this.touchRegions[2] = new int[]{5, 256, 25, 33};
         this.touchRegions[3] = new int[]{70, 256, 49, 32};
         this.touchRegions[4] = new int[]{78, 247, 14, 19};
         this.touchRegions[5] = new int[]{153, 243, 47, 47};
         this.touchRegions[6] = new int[]{210, 237, 33, 56};
         this.touchRegions[7] = new int[]{192, 290, 55, 50};
         this.touchRegions[8] = new int[]{54, 4, 47, 51};
         this.touchRegions[9] = new int[]{105, 4, 47, 51};
         this.touchRegions[10] = new int[]{156, 4, 47, 51};
         this.touchRegions[11] = new int[]{207, 4, 47, 51};
         this.touchRegions[12] = new int[]{259, 4, 47, 51};
         this.touchRegions[13] = new int[]{310, 4, 47, 51};
         this.touchRegions[14] = new int[]{0, 290, 20, 34};
         this.touchRegions[15] = new int[]{2, 282, 72, 38};
         this.touchRegions[16] = new int[]{190, 305, 52, 18};
         this.addRegions(this.touchRegions);
      }

      // The contact flash shows for two of every six contact hits while hitFlash is set.
      if(this.hitFlash && this.hitCount % 6 < 2) {
         if(this.towerType == 1) {
            this.graphics.drawImage(this.getImage("zjishan.png"), this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
         }

         if(this.towerType == 2) {
            this.graphics.drawImage(this.getImage("zji_lan.png"), this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
         }

         if(this.towerType == 3) {
            this.graphics.drawImage(this.getImage("mmuji.png"), this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
         }
      }

      // A bomb hit shows the same overlay for this one frame.
      if(this.shotFlash) {
         if(this.towerType == 1) {
            this.graphics.drawImage(this.getImage("zjishan.png"), this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
         }

         if(this.towerType == 2) {
            this.graphics.drawImage(this.getImage("zji_lan.png"), this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
         }

         if(this.towerType == 3) {
            this.graphics.drawImage(this.getImage("mmuji.png"), this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
         }

         this.shotFlash = false;
      }

      // The selected slot gets the d.png highlight under its icon.
      for(int slot = 0; slot < this.skills.length; ++slot) {
         this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         if(this.selectedSlot == slot) {
            this.graphics.drawImage(this.getImage("d.png"), GameConfig.slotRects[slot][0] + GameConfig.slotRects[slot][2] / 2, GameConfig.slotRects[slot][1] + GameConfig.slotRects[slot][3] / 2, Graphics.HCENTER | Graphics.VCENTER);
         }

         Image icon = null;
         int count = 0;
         if(this.skills[slot][0] >= 0) {
            icon = this.getImage(ImageNames.skillIconName(this.skills[slot][0]));
            count = this.skills[slot][1];
         }

         if(count < 0) {
            count = 0;
         }

         if(icon != null) {
            this.graphics.drawImage(icon, GameConfig.slotRects[slot][0] + GameConfig.slotRects[slot][2] / 2, GameConfig.slotRects[slot][1] + GameConfig.slotRects[slot][3] / 2, Graphics.HCENTER | Graphics.VCENTER);
            // Odd item ids get gai.png over their icon.
            if(this.skills[slot][0] % 2 == 1) {
               int coverX = GameConfig.slotRects[slot][0] + GameConfig.slotRects[slot][2] / 2 - icon.getWidth() / 2;
               int coverY = GameConfig.slotRects[slot][1] + GameConfig.slotRects[slot][3] / 2 - icon.getHeight() / 2;
               this.graphics.drawImage(this.getImage("gai.png"), coverX, coverY, Graphics.TOP | Graphics.LEFT);
            }

            String digits = String.valueOf(count);
            if(this.skills[slot][0] >= 0) {
               // Charges are drawn right-aligned in the slot's bottom-right corner from sz1.png,
               // whose digits have their own start and end in digitBounds; textWidth counts down
               // as digits are placed, e.g. digits 6 and 8 px wide start 14 px and 8 px left of
               // the edge.
               int digitHeight = this.getImage("sz1.png").getHeight();
               int textWidth = 0;

               for(int k = 0; k < digits.length(); ++k) {
                  String digit = digits.substring(k, k + 1);
                  textWidth += GameConfig.digitBounds[Integer.parseInt(digit)][1] - GameConfig.digitBounds[Integer.parseInt(digit)][0];
               }

               for(int k = 0; k < digits.length(); ++k) {
                  String digit = digits.substring(k, k + 1);
                  int digitWidth = GameConfig.digitBounds[Integer.parseInt(digit)][1] - GameConfig.digitBounds[Integer.parseInt(digit)][0];
                  this.graphics.setClip(GameConfig.slotRects[slot][0] + GameConfig.slotRects[slot][2] - textWidth, GameConfig.slotRects[slot][1] + GameConfig.slotRects[slot][3] - digitHeight, digitWidth, digitHeight);
                  this.graphics.drawImage(this.getImage("sz1.png"), GameConfig.slotRects[slot][0] + GameConfig.slotRects[slot][2] - textWidth - GameConfig.digitBounds[Integer.parseInt(digit)][0], GameConfig.slotRects[slot][1] + GameConfig.slotRects[slot][3] - digitHeight, Graphics.TOP | Graphics.LEFT);
                  textWidth -= digitWidth;
               }
            }
         }
      }

      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // One lv_1 star per level, starting at 1.
      int stars = this.levelIndex + 1;
      int starWidth = this.getImage("lv_1.png").getWidth();
      int starHeight = this.getImage("lv_1.png").getHeight();

      for(int i = 0; i < stars; ++i) {
         this.graphics.drawImage(this.getImage("lv_1.png"), GameConfig.barRects[0][0] + i * starWidth, GameConfig.barRects[0][1] + (GameConfig.barRects[0][3] - starHeight) / 2, Graphics.TOP | Graphics.LEFT);
      }

      // The hp bar shows the hp share of its image width; the mana bar below works the same way.
      int hpWidth = this.hp * this.getImage("hp_l.png").getWidth() / this.maxHp;
      this.graphics.setClip(GameConfig.barRects[1][0], GameConfig.barRects[1][1], hpWidth, GameConfig.barRects[1][3]);
      this.graphics.drawImage(this.getImage("hp_l.png"), GameConfig.barRects[1][0], GameConfig.barRects[1][1] + (GameConfig.barRects[1][3] - this.getImage("hp_l.png").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      int manaWidth = this.mana * this.getImage("nl_1.png").getWidth() / this.maxMana;
      this.graphics.setClip(GameConfig.barRects[2][0], GameConfig.barRects[2][1], manaWidth, GameConfig.barRects[2][3]);
      if(!this.ultActive) {
         this.graphics.drawImage(this.getImage("nl_1.png"), GameConfig.barRects[2][0], GameConfig.barRects[2][1] + (GameConfig.barRects[2][3] - this.getImage("nl_1.png").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      } else {
         // While the ultimate is on, the mana bar cycles its three images each frame.
         if(this.manaBarFrame == 0) {
            this.graphics.drawImage(this.getImage("nl_1.png"), GameConfig.barRects[2][0], GameConfig.barRects[2][1] + (GameConfig.barRects[2][3] - this.getImage("nl_1.png").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
         }

         if(this.manaBarFrame == 1) {
            this.graphics.drawImage(this.getImage("nl_2.png"), GameConfig.barRects[2][0], GameConfig.barRects[2][1] + (GameConfig.barRects[2][3] - this.getImage("nl_1.png").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
         }

         if(this.manaBarFrame == 2) {
            this.graphics.drawImage(this.getImage("nl_3.png"), GameConfig.barRects[2][0], GameConfig.barRects[2][1] + (GameConfig.barRects[2][3] - this.getImage("nl_1.png").getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
         }

         ++this.manaBarFrame;
         if(this.manaBarFrame > 2) {
            this.manaBarFrame = 0;
         }
      }

      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // Stage number as chapter and stage, both 1-based, from 16 px cells of sz1.png; e.g.
      // stageIndex 7 shows 2 at x 104 (strip shifted by 32) and 3 at x 131.
      if(GameConfig.campaignMode) {
         this.graphics.drawImage(this.getImage("hg.png"), 120, 310, Graphics.TOP | Graphics.LEFT);
         this.graphics.setClip(104, 305, 16, 16);
         this.graphics.drawImage(this.getImage("sz1.png"), 104 - (this.stageIndex / 5 + 1 << 4), 305, Graphics.TOP | Graphics.LEFT);
         this.graphics.setClip(131, 305, 16, 16);
         this.graphics.drawImage(this.getImage("sz1.png"), 131 - (this.stageIndex % 5 + 1 << 4), 305, Graphics.TOP | Graphics.LEFT);
      }

      int totalEscaped = 0;

      for(int i = 0; i < this.escapedPerWave.length; ++i) {
         totalEscaped += this.escapedPerWave[i];
      }

      // Remaining escapes, not below 0, right-aligned in the bottom-right corner with the same
      // digit method as the slots.
      int remaining = this.allowedEscapes - totalEscaped <= 0?0:this.allowedEscapes - totalEscaped;
      int textWidth = 0;
      int digitHeight = this.getImage("sz1.png").getHeight();
      String remainingText = String.valueOf(remaining);

      for(int i = 0; i < remainingText.length(); ++i) {
         String digit = remainingText.substring(i, i + 1);
         textWidth += GameConfig.digitBounds[Integer.parseInt(digit)][1] - GameConfig.digitBounds[Integer.parseInt(digit)][0];
      }

      for(int i = 0; i < remainingText.length(); ++i) {
         String digit = remainingText.substring(i, i + 1);
         int digitWidth = GameConfig.digitBounds[Integer.parseInt(digit)][1] - GameConfig.digitBounds[Integer.parseInt(digit)][0];
         this.graphics.setClip(GameConfig.screenWidth - textWidth, GameConfig.screenHeight - digitHeight, digitWidth, digitHeight);
         this.graphics.drawImage(this.getImage("sz1.png"), GameConfig.screenWidth - textWidth - GameConfig.digitBounds[Integer.parseInt(digit)][0], GameConfig.screenHeight - digitHeight, Graphics.TOP | Graphics.LEFT);
         textWidth -= digitWidth;
      }

      int rowY = this.getImage("t.png").getHeight() + 5;
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // Money and exp readouts use the ten-cell sz2 strip like the damage labels.
      this.graphics.drawImage(this.getImage("jb.png"), 0, rowY, Graphics.TOP | Graphics.LEFT);
      int moneyX = 0 + this.getImage("jb.png").getWidth();
      String moneyText = String.valueOf(this.baseMoney + this.gainedMoney);
      int digitsWidth = this.getImage("sz2.png").getWidth();
      int digitsHeight = this.getImage("sz2.png").getHeight();
      int moneyOffset = (this.getImage("jb.png").getHeight() - this.getImage("sz2.png").getHeight()) / 2;

      for(int i = 0; i < moneyText.length(); ++i) {
         String digit = moneyText.substring(i, i + 1);
         this.graphics.setClip(moneyX + i * digitsWidth / 10, rowY + moneyOffset, digitsWidth / 10, digitsHeight);
         this.graphics.drawImage(this.getImage("sz2.png"), moneyX + i * digitsWidth / 10 - Integer.parseInt(digit) * digitsWidth / 10, rowY + moneyOffset, Graphics.TOP | Graphics.LEFT);
      }

      // The exp icon starts 20 px after the last money digit.
      int expIconX = moneyX + moneyText.length() * digitsWidth / 10;
      expIconX += 20;
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      this.graphics.drawImage(this.getImage("jy.png"), expIconX, rowY, Graphics.TOP | Graphics.LEFT);
      int expX = expIconX + this.getImage("jy.png").getWidth();
      String expText = String.valueOf(this.baseExp + this.gainedExp);
      int expOffset = (this.getImage("jy.png").getHeight() - this.getImage("sz2.png").getHeight()) / 2;

      for(int i = 0; i < expText.length(); ++i) {
         String digit = expText.substring(i, i + 1);
         this.graphics.setClip(expX + i * digitsWidth / 10, rowY + expOffset, digitsWidth / 10, digitsHeight);
         this.graphics.drawImage(this.getImage("sz2.png"), expX + i * digitsWidth / 10 - Integer.parseInt(digit) * digitsWidth / 10, rowY + expOffset, Graphics.TOP | Graphics.LEFT);
      }

   }

   private void drawDialog(String text) {
      // Wraps text by character count into the dialog box: the box width over the width of one
      // wide reference glyph gives characters per line; e.g. 40 characters at 12 per line make 4
      // lines, the last holding 4.
      int[] box = new int[4];
      box[1] = 230;
      int dialogWidth = this.getImage("dhk.png").getWidth();
      int dialogHeight = this.getImage("dhk.png").getHeight();
      // The text's x follows the speaker, leaving room for the left portrait on odd lines.
      if(Integer.parseInt(MainMID.config.get("gk_curr")[0]) == 0) {
         if(this.introIndex % 2 == 1) {
            box[0] = this.panelOrigin[0] + 10 + this.getImage("rentou.png").getWidth();
         }

         if(this.introIndex % 2 == 0) {
            box[0] = this.panelOrigin[0] + 10;
         }
      }

      if(Integer.parseInt(MainMID.config.get("gk_curr")[0]) == 1) {
         if(this.outroIndex % 2 == 1) {
            box[0] = this.panelOrigin[0] + 10 + this.getImage("rentou.png").getWidth();
         }

         if(this.outroIndex % 2 == 0) {
            box[0] = this.panelOrigin[0] + 10;
         }
      }

      // The text box leaves room for the bos portrait plus 20 px.
      box[2] = dialogWidth - this.getImage("bos.png").getWidth() - 20;
      box[3] = dialogHeight - 40;
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      int charWidth = this.font.charsWidth("御".toCharArray(), 0, "御".toCharArray().length);
      int charsPerLine = box[2] / charWidth;
      // Line count is rounded up so a part-filled last line is kept.
      int lineCount = text.length() / charsPerLine;
      if(lineCount * charsPerLine < text.length()) {
         ++lineCount;
      }

      String[] lines = new String[lineCount];

      for(int i = 0; i < lines.length; ++i) {
         if(i == lines.length - 1) {
            lines[i] = text.substring(i * charsPerLine);
         } else {
            lines[i] = text.substring(i * charsPerLine, (i + 1) * charsPerLine);
         }
      }

      this.graphics.setFont(this.font);
      this.graphics.setColor(16777215);
      // The clip is 40 px taller than the box.
      this.graphics.setClip(box[0], box[1], box[2], box[3] + 40);

      for(int i = 0; i < lines.length; ++i) {
         this.graphics.drawString(lines[i], box[0], box[1] + i * this.font.getHeight(), Graphics.TOP | Graphics.LEFT);
      }

   }

   private void drawScrollingBg() {
      // Scrolls the background down 1 px per frame: bgScroll stays between minus the image height
      // plus one and 0, and tiles are drawn from there to the bottom; e.g. a 320 px image at
      // bgScroll 0 moves to 1 and wraps to -319, drawing tiles at -319 and 1.
      this.graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      ++this.bgScroll;
      if(this.bgScroll > 0) {
         this.bgScroll -= this.getImage(this.bgImage).getHeight();
      }

      for(int y = this.bgScroll; y <= GameConfig.screenHeight; y += this.getImage(this.bgImage).getHeight()) {
         this.graphics.drawImage(this.getImage(this.bgImage), 0, y, Graphics.TOP | Graphics.LEFT);
      }

   }

   private void clearScreen() {
      // Black fill under everything drawn this frame.
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
   }

   private int getMoveSpeed(int type) {
      // Per-type move speed at the current level; a type outside 1 to 3 gets 0.
      int value = 0;
      if(type == 1) {
         value = GameConfig.moveSpeedTable1[this.levelIndex];
      } else if(type == 2) {
         value = GameConfig.moveSpeedTable2[this.levelIndex];
      } else if(type == 3) {
         value = GameConfig.moveSpeedTable3[this.levelIndex];
      }

      return value;
   }

   private int getMaxMana(int type) {
      // Per-type maximum mana at the current level; a type outside 1 to 3 gets 0.
      int value = 0;
      if(type == 1) {
         value = GameConfig.manaTable1[this.levelIndex];
      } else if(type == 2) {
         value = GameConfig.manaTable2[this.levelIndex];
      } else if(type == 3) {
         value = GameConfig.manaTable3[this.levelIndex];
      }

      return value;
   }

   private static int getLevelForExp(int type, int exp) {
      // Level is the last table index i for which exp exceeds table[i], scanning from the start;
      // e.g. table {0, 100, 300} and exp 150 give 1, and exp 0 gives 0.
      int level = 0;
      int[] table = null;
      if(type == 1) {
         table = GameConfig.expTable1;
      } else if(type == 2) {
         table = GameConfig.expTable2;
      } else if(type == 3) {
         table = GameConfig.expTable3;
      }

      if(table != null) {
         // The scan stops at the first threshold exp does not exceed, so the table must rise.
         for(int i = 0; i < table.length && exp > table[i]; ++i) {
            level = i;
         }
      }

      return level;
   }

   private int randomInt(int bound) {
      // The unsigned shift drops the sign bit, so the result is 0 to bound - 1; bound must be
      // positive.
      return (this.random.nextInt() >>> 1) % bound;
   }

   // integer square root by the bitwise method
   private static long isqrt(long value) {
      // Floor of the square root, e.g. 400 gives 20 and 10 gives 3.
      long root = 0L;

      // bit starts at 2^62, the highest power of four in a long, and moves down two binary places
      // per pass.
      for(long bit = 4611686018427387904L; bit > 0L; bit >>= 2) {
         if(value >= root + bit) {
            value -= root + bit;
            root = (root >> 1) + bit;
         } else {
            root >>= 1;
         }
      }

      return root;
   }
}
