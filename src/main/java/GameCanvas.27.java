import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    Battle gameState;
    static final byte MAX_ACTORS = 4;

    int subStep;
    int subState2;
    int nextState;
    int nextState2;

    static final byte ANIM_DELAY2 = 30;
    static final byte BOTTOM_Y = 98;

    byte[][] mapData;
    byte[][] mainQuestState;
    short[][] pointData;
    int phaseTick;
    boolean needsRedraw;

    Image background2;
    String[] confirmLabels;
    byte flag;
    int level;
    String title;

    void updateState()
    {

        try{
            int k;
            // nextState2 defaults to 10 when no branch below matches. A branch that changes state
            // raises it to 11, and the focusIndex 8 prompt raises it to 20.
            nextState2 = 10;
            subStep = subState2 = 0;
            updateSoundState();
            // 109 is the 'm' key code
            if(gameState.pendingA == 109){
                // The key is reset to -1 so that one press triggers the transition only once.
                gameState.pendingA = -1;
                nextState2 = nextState = 4;
                // After these two lines nextState is 4 and nextState2 is 11.
                nextState2 = 11;
                setPendingSound(4);
                startSlide(0, (byte) -1, 0);
            }
            else if(alertState > 0){
                needsRedraw = true;
                // The alert number is offset by 11, so alertState 2 gives nextState 13.
                nextState = 11 + alertState;
                updateCursor(15);
                // Every alert value falls to default, so nextState2 is 11 for any alert.
                switch(nextState)
                {
                    default:
                        { nextState2 = 11;
                        break;
                        }
                }
            }
            else if(gameState.focusIndex == 2 && gameState.queued == 0){
                nextState2 = nextState = 7;
                nextState2 = 11;
            }
            else if(gameState.focusIndex == 0 && gameState.groupFlags[0] == 3){
                nextState2 = nextState = 8;
                nextState2 = 11;
            }
            else if(gameState.focusIndex == 2 && gameState.levelId == 8){
                // Each mode/stage pair checks its own mainQuestState row: row 0 here, row 4 for mode 4
                // stage 14 and mode 3 stage 11, row 3 for mode 7 stage 11. A transition needs
                // column 0 to match the listed value and column 1 to be 2; otherwise nextState2
                // stays 10.
                k = 0;
                if(mainQuestState[k][0] == 1 && mainQuestState[k][1] == 2){
                    nextState2 = nextState = 3;
                    nextState2 = 11;
                    setPendingSound(8);
                }
            }
            else if(gameState.focusIndex == 4 && gameState.levelId == 14){
                k = 4;
                if (mainQuestState[k][0] == 6 && mainQuestState[k][1] == 2) {
                    nextState2 = nextState = 1;
                    nextState2 = 11;
                    setPendingSound(11);
                }
            }
            else if(gameState.focusIndex == 3 && gameState.levelId == 11){
                k = 4;
                if(mainQuestState[k][0] == 7 && mainQuestState[k][1] == 2){
                    nextState2 = nextState = 2;
                    nextState2 = 11;
                    setPendingSound(13);
                }
            } else if (gameState.focusIndex == 7 && gameState.levelId == 11) {
                k = 3;
                if (mainQuestState[k][0] == 12 && mainQuestState[k][1] == 2) {
                    nextState2 = nextState = 5;
                    nextState2 = 11;
                    setPendingSound(11);
                 
                }
            } else if (gameState.focusIndex == 8)
             {
                nextState2 = 20;
                // Unless levelId is below 2 and level is 9, the prompt shows confirmLabels[0] with
                // the next level number, e.g. level 3 shows "4". That one case shows only
                // confirmLabels[1].
                if (!(gameState.levelId < 2 && level == 9 )) {
                    messages = new String[]{confirmLabels[0], "" + (level + 1)};
                } else {
                    messages = new String[]{confirmLabels[1]};
                }
                // messages is filled before alertShown is set, so the prompt never appears without
                // text.
                alertShown = true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
   
  }

    byte monsterCount;
    Image[] icons2;
    byte[] effectTableB;
    Image[][][] monsterFrames;
    Image[][][] damageFrames;
    Image[][] tileImages;
    byte[] slotMap;
    byte[] spawnGroups;
    byte[] attackTypes;
    int[][] colorMap;
    String assetDir;
    int alertState;
    byte[] stateBytes;
    String[] labels6;
    boolean active;
    String[] messages;
    boolean alertShown;
    
    
    void loadSprites()
    {
        int k;
        try{
            // With monsterCount zero or below nothing is loaded, and the sprite arrays keep
            // whatever they held before.
            if(monsterCount > 0){
                byte z, y, x;
                // All three slots are rebuilt whatever monsterCount is. Slot k is filled by the
                // sprite type in slotMap[k], and a type outside 0..18 leaves that slot's arrays
                // null.
                monsterFrames = new Image[3][][];
                damageFrames = new Image[3][][];
                tileImages = new Image[3][];
                for(k = 0; k < 3; k++){
                    switch(slotMap[k])
                    {
                        default:
                            {   
                                break;
                            }
                         case 0:
                            {
                                // Types that go through applySpriteVariant only size
                                // monsterFrames[k][0] here. The method fills it, and its three
                                // ints are the attack types for spawn groups 0, 1 and 2.
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[11];

                                applySpriteVariant("mop0/mop0", 0, 0, 2, k);
                                break;
                            }
						case 1:
                        	{   
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[12];

                                applySpriteVariant("mop1/mop1", 3, 2, 0, k);
                                break;
                            }
                        case 2:
                            {   
                                monsterFrames[k] = new Image[2][];
                                monsterFrames[k][0] = new Image[24];
                                monsterFrames[k][1] = new Image[8];
                                damageFrames[k] = new Image[1][];
                                damageFrames[k][0] = new Image[4];
                                // The extra frame row and the effect frames are loaded before the
                                // base frames, because applySpriteVariant fills only row 0.
                                loadImages("mop2/fa0/fa0", monsterFrames[k][1], monsterFrames[k][1].length);
                                loadImages("mop2/ef0/ef0", damageFrames[k][0], damageFrames[k][0].length);
                                applySpriteVariant("mop2/mop2", 3, 3, 3, k);
                                break;
                            }
                        case 3:
                            {   
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[8];
                                damageFrames[k] = new Image[1][];
                                damageFrames[k][0] = new Image[2]; 
                                loadImages("mop3/ef0/ef0", damageFrames[k][0], damageFrames[k][0].length);
                                applySpriteVariant("mop3/mop3", 0, 0, 0, k);
                                break;
                            }
                        case 4:
                            {   
                                tileImages[k] = new Image[2];
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[5];
                                loadImages("mopMi/mopMi", tileImages[k], tileImages[k].length);
                                applySpriteVariant("mop4/mop4", 0, 0, 0, k);
                                break;
                            }
                        case 5:
                            {
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[10];

                                applySpriteVariant("mop5/mop5", 2, 2, 2, k);
                                break;
                            }
                        case 6:
                            {   
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[8];
                                tileImages[k] = new Image[2];
                                loadImages("mop6/mi/mi", tileImages[k], tileImages[k].length);
                                applySpriteVariant("mop6/mop6", 1, 2, 1, k);

                                break;
                            }
                        case 7:
                            {
                                monsterFrames[k] = new Image[2][];
                                monsterFrames[k][0] = new Image[16];
                                monsterFrames[k][1] = new Image[8];
                                tileImages[k] = new Image[8];
                                loadImages("mop2/fa0/fa0", monsterFrames[k][1], monsterFrames[k][1].length);
                                loadImages("mop7/mi/mi", tileImages[k], tileImages[k].length);
                                applySpriteVariant("mop7/mop7", 0, 1, 3, k);
                                break;

                            }
                        case 8:
                            {   
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[8];
                                tileImages[k] = new Image[2];
                                loadImages("mop8/mi/mi", tileImages[k], tileImages[k].length);

                                applySpriteVariant("mop8/mop8", 0, 0, 0, k);
                                break;
                            }
                        case 9:
                            {
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[12];
                                loadImages("mop9/mop9", monsterFrames[k][0], monsterFrames[k][0].length);

                                applySpriteVariant("mop9/mop9", 0, 3, 0, k);
                                
                                break;
                            }
                        case 10:
                            {
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[10];

                                applySpriteVariant("mop10/mop10", 3, 0, 1, k);
                                
                                break;
                            }
                        case 11:
                            {
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[10];
                                damageFrames[k] = new Image[1][];
                                damageFrames[k][0] = new Image[6];
                                loadImages("mop11/ef/ef", damageFrames[k][0], damageFrames[k][0].length);
                                applySpriteVariant("mop11/mop11", 0, 1, 0, k);
                               
                                break;
                               
                            }
                        case 12:
                            {
                                monsterFrames[k] = new Image[4][];
                                monsterFrames[k][0] = new Image[1];
                                monsterFrames[k][1] = new Image[2];
                                monsterFrames[k][2] = new Image[3];
                                monsterFrames[k][3] = new Image[2];
                                damageFrames[k] = new Image[1][];
                                damageFrames[k][0] = new Image[1];
                                tileImages[k] = new Image[2];
                                // Types 12 to 18 skip applySpriteVariant, so they set labels6[k]
                                // and attackTypes[k] themselves. createImage is given the full
                                // resource name starting with '/'.
                                assetDir = "/mop12/";
                                
                                // Rows hold b, i, r and h frames with 1, 2, 3 and 2 images, read
                                // from b0, i0-i1, r0-r2 and h0-h1.
                                monsterFrames[k][0][0] = Image.createImage(assetDir + "b0.png");
                                damageFrames[k][0][0] = Image.createImage(assetDir + "ef/0.png");
                                for(x = 0; x < 2; x++)
                                {
                                    monsterFrames[k][1][x] = Image.createImage(assetDir + "i" + x + ".png");
                                    monsterFrames[k][3][x] = Image.createImage(assetDir + "h" + x + ".png");
                                }
                                for(x = 0; x < 3; x++)
                                {
                                    monsterFrames[k][2][x] = Image.createImage(assetDir + "r" + x + ".png");
                                }
                                loadImages("mop8/mi/mi", tileImages[k], tileImages[k].length);
                                labels6[k] = TEXTS[76];
                                attackTypes[k] = 0;
                                break;
                            }
                        case 13:
                            {
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[4];
                                damageFrames[k] = new Image[1][];
                                damageFrames[k][0] = new Image[2];
                                assetDir = "mop13/";
                                loadImages(assetDir + "mop13", monsterFrames[k][0], monsterFrames[k][0].length);
                                loadImages(assetDir + "ef/ef", damageFrames[k][0], damageFrames[k][0].length);
                                tileImages[k] = new Image[2];
                                loadImages("mop6/mi/mi", tileImages[k], tileImages[k].length);
                                labels6[k] = TEXTS[63];
                                attackTypes[k] = 0;
                                break;
                            }
                        case 14:
                            {
                                monsterFrames[k] = new Image[4][];
                                monsterFrames[k][0] = new Image[1];
                                monsterFrames[k][1] = new Image[2];
                                monsterFrames[k][2] = new Image[2];
                                monsterFrames[k][3] = new Image[2];
                                damageFrames[k] = new Image[2][];
                                damageFrames[k][0] = new Image[1];
                                damageFrames[k][1] = new Image[1];
                                tileImages[k] = new Image[2];
                                assetDir = "/mop14/";
                                z = 0;
                                monsterFrames[k][0][0] = Image.createImage(assetDir + "b0.png");
                                damageFrames[k][0][0] = Image.createImage(assetDir + "ef0/0.png");
                                damageFrames[k][1][0] = Image.createImage(assetDir + "ef1/0.png");
                                // z counts the passes and y is the index. Both start at 0 and step
                                // together, so y takes 0 and 1.
                                for(y = 0; z < 2; y++)
                                {
                                    monsterFrames[k][1][y] = Image.createImage(assetDir + "i" + y + ".png");
                                    monsterFrames[k][2][y] = Image.createImage(assetDir + "r" + y + ".png");
                                    monsterFrames[k][3][y] = Image.createImage(assetDir + "h" + y + ".png");
                                    z++;
                                }
                                
                                loadImages("mop6/mi/mi", tileImages[k], tileImages[k].length);
                                labels6[k] = TEXTS[64];
                                attackTypes[k] = 1;
                                break;
                               
                            }
                        case 15:
                            {
                                monsterFrames[k] = new Image[5][];
                                monsterFrames[k][0] = new Image[2];
                                monsterFrames[k][1] = new Image[2];
                                monsterFrames[k][2] = new Image[5];
                                monsterFrames[k][3] = new Image[3];
                                monsterFrames[k][4] = new Image[2];
                                damageFrames[k] = new Image[1][];
                                damageFrames[k][0] = new Image[2];
                                tileImages[k] = new Image[2];
                                
                                assetDir = "/mop15/";
                                
                                z = 0;
                                // Rows here are 0 = t, 1 = b, 2 = i (5 frames), 3 = r (3 frames)
                                // and 4 = h (2 frames).
                                for(y = 0; z < 5; y++)
                                {
                                    monsterFrames[k][2][y] = Image.createImage(assetDir + "i" + y + ".png");
                                    z++;
                                }
                                z = 0;
                                for(y = 0; z < 3; y++)
                                {
                                    monsterFrames[k][3][y] = Image.createImage(assetDir + "r" + y + ".png");
                                    z++;
                                }
                                z = 0;
                                for(y = 0; z < 2; y++)
                                {
                                    monsterFrames[k][0][y] = Image.createImage(assetDir + "t" + y + ".png");
                                    monsterFrames[k][1][y] = Image.createImage(assetDir + "b" + y + ".png");
                                    monsterFrames[k][4][y] = Image.createImage(assetDir + "h" + y + ".png");
                                    damageFrames[k][0][y] = Image.createImage(assetDir + "ef/" + y + ".png");
                                    z++;
                                }

                                loadImages("mop8/mi/mi", tileImages[k], tileImages[k].length);
                                labels6[k] = TEXTS[65];
                                attackTypes[k] = 3;
                                break;
                            }
                        case 16:
                            {
                                monsterFrames[k] = new Image[5][];
                                monsterFrames[k][0] = new Image[6];
                                monsterFrames[k][1] = new Image[6];
                                monsterFrames[k][2] = new Image[2];
                                tileImages[k] = new Image[2];
                                damageFrames[k] = new Image[1][];
                                damageFrames[k][0] = new Image[2];
                                // assetDir has no trailing slash here, so assetPath() gives
                                // "mop16/mop16" and the subpaths below begin with "/".
                                assetDir = "mop16";
                              
                                loadImages(assetPath(), monsterFrames[k][0], monsterFrames[k][0].length);
                                loadImages(assetDir + "/i/i", monsterFrames[k][1], monsterFrames[k][1].length);
                                loadImages(assetDir + "/r/r", monsterFrames[k][2], monsterFrames[k][2].length);
                                loadImages("mop6/mi/mi", tileImages[k], tileImages[k].length);
                                loadImages("mop13/ef/ef", damageFrames[k][0], damageFrames[k][0].length);
                                labels6[k] = TEXTS[66];
                                attackTypes[k] = 2;
                                break;

                            }
                        case 17:
                            {
                                monsterFrames[k] = new Image[1][];
                                monsterFrames[k][0] = new Image[8];
                                tileImages[k] = new Image[2];
                                damageFrames[k] = new Image[1][];
                                damageFrames[k][0] = new Image[8];
                                assetDir = "mop17";
                              
                                loadImages(assetPath(), monsterFrames[k][0], monsterFrames[k][0].length);
                                loadImages(assetDir + "/mi/mi", tileImages[k], tileImages[k].length);
                                
                                // first six effect frames are own, the last two come from mop13
                                loadImages(assetDir + "/ef/ef", damageFrames[k][0],6);
                                loadImageSet("mop13/ef/ef", 0, 2, damageFrames[k][0], 6);
                                labels6[k] = TEXTS[67];
                                attackTypes[k] = 4;
                                break;

                            }
                        case 18:
                            {
                                monsterFrames[k] = new Image[3][];
                                monsterFrames[k][0] = new Image[1];
                                monsterFrames[k][1] = new Image[1];
                                monsterFrames[k][2] = new Image[1];

                                damageFrames[k] = new Image[4][];
                                damageFrames[k][0] = new Image[1];
                                damageFrames[k][1] = new Image[1];
                                damageFrames[k][2] = new Image[1];
                                damageFrames[k][3] = new Image[1];
                                

                                tileImages[k] = new Image[8];

                                assetDir = "/mop18/";
                                z = 0;
                                // Each of files 0.png to 2.png becomes the single image of its own
                                // row.
                                for(byte b = 0; z < 3; b++)
                                {
                                    monsterFrames[k][z][0] = Image.createImage(assetDir + b + ".png");
                                    z++;
                                }
                                z = 0;
                                for(byte b = 0; z < 4; b++)
                                {
                                    damageFrames[k][z][0] = Image.createImage(assetDir + "ef/" + b + ".png");
                                    z++;
                                }
                                z = 0;
                                for(byte b = 0; z < 8; b++)
                                {
                                    tileImages[k][z] = Image.createImage(assetDir + "mi/" + b + ".png");
                                    z++;
                                }
                                labels6[k] = TEXTS[68];
                                attackTypes[k] = 4;
                                break;

                            }
                    }
                    // While an alert is active, every slot's attack type is forced to 0,
                    // overriding the value set above.
                    if(alertState > 0){
                        attackTypes[k] = 0;
                    }
                }

                // colorMap is only read by the recoloured loads above, so it is cleared once all
                // three slots are done.
                colorMap = null;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // This sits outside the try, so assetDir is cleared even after a failed load.
        assetDir = null;
    }
    
    /**
     * Builds "dir/dir" from assetDir, e.g. "mop17" gives "mop17/mop17". It expects assetDir with
     * no slashes.
     */
    String assetPath(){
    		return assetDir + "/" + assetDir;
   }

    // variant 0 loads the plain frames, variants 1 and 2 load them recoloured
    void applySpriteVariant(String s, int i, int i1, int i2, int k) {
        
            // spawnGroups[k] picks both the colour variant and which of i, i1 and i2 becomes the
            // slot's attack type. Variants 1 and 2 both pass colorMap[0] and differ only in the
            // second table, colorMap[1] or colorMap[2]. Any other group loads no frames and leaves
            // attackTypes[k] unchanged.
            switch (spawnGroups[k]) {
                default:{
                    break;
                }
                case 0:{
                    loadImages(s, monsterFrames[k][0], monsterFrames[k][0].length);
                    attackTypes[k] = (byte)i;
                    break;
                }
                case 1:{
                    // loadTables is called before each recoloured load and is given the slot's
                    // sprite type.
                    loadTables(slotMap[k]);
                    loadRecoloredImages(s, 0, monsterFrames[k][0].length, monsterFrames[k][0], 0, colorMap[0], colorMap[1]);
                    attackTypes[k] = (byte)i1;
                    break;
                }
                case 2:{
                    loadTables(slotMap[k]);
                    loadRecoloredImages(s, 0, monsterFrames[k][0].length, monsterFrames[k][0], 0, colorMap[0], colorMap[2]);
                    attackTypes[k] = (byte)i2;
                    break;
                }
            }
            // The label is set for every group, including unknown ones. Its index is type * 3 +
            // group, e.g. type 5 group 2 reads entry 17. Groups must stay within 0..2, or labels
            // of neighbouring types overlap.
            loadStringData("ma", slotMap[k] * 3 + spawnGroups[k], 1, labels6, k);
        }

}
