import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
    Battle gameState;
    int screenWidth;
    int screenHeight;
    int halfWidth;
    int subState2;
    int nextState;
    int nextState2;
    int stateValue;
    int amount;
    int itemType;
    int damage;
    byte dataRows[][];
    byte mainQuestState[][];
    byte subQuestState[][];
    byte questFlags[];
    Image borderImages[];
    short valueRows[][];
    byte stateRows[][];
    int counter;
    String messages[];
    int messageIndex;
    String labels[];
    Image firstImage;
    Image secondImage;
    String text;
    String lines[];
    int choiceIndex2;
    int choiceCount;
    byte modeByte;
    byte stateByte;
    boolean hasEffect;
    boolean animating2;
    int animIndex;
    int scrollOffset;
    int animLength;
    int animFrames2[][];
    String lineTexts[];
    String title;
    int hintWidth;
    int hintTone;
    int frameLimit;
    int selectedItem;
    Image iconImages[];
    String itemData[][];
    String helpTexts[][];
    String extraNames[];
    Font font;
    int lineHeight;
    int lineGap;
    Image coinImages[];
    Image frameImage;
    byte cacheBytes[];
    int stepValue;
    boolean enabled;
    short shortValues[];

    // Returns the slot (2..4) holding the given member, or -1
    int findPartySlot(int memberId)
    {
        int slot = -1;
        for(int i = 2; i < 5; i++)
        {
            if(gameState.selectionA[i] == memberId)
            {
                slot = i;
                break;
            }
        }
        return slot;
    }

    // Returns how many of quest's four strongholds are marked in questFlags (0..4), the one digit
    // scripts 20 and 29 are keyed by. Only quest 3 keeps its stages there.
    int computeValue(int quest)
    {
        return countNonZero(questFlags, questFlags.length);
    }

    void updateCursor(int imageId)
    {
        switch(imageId)
        {
        case 0: // '\0'
            cacheBytes[1] = 9;
            break;

        case 1: // '\001'
            cacheBytes[1] = 1;
            break;

        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
            cacheBytes[1] = 4;
            break;

        case 10: // '\n'
            cacheBytes[1] = 5;
            break;

        case 11: // '\013'
            cacheBytes[1] = 7;
            break;

        case 13: // '\r'
            cacheBytes[1] = 6;
            break;

        case 15: // '\017'
            cacheBytes[1] = 2;
            break;

        default:
            cacheBytes[1] = -1;
            break;
        }
        if(cacheBytes[1] != -1)
        {
            loadImageSet("", cacheBytes[1], 1, coinImages, 1);
        }
    }

    void clearCursorImage()
    {
        coinImages[1] = null;
    }

    void setLines(byte ans[])
    {
        String options[] = {
            TEXTS[37], TEXTS[38], TEXTS[39], TEXTS[40], TEXTS[41], TEXTS[42], TEXTS[43], TEXTS[44]
        };
        int answerLength = ans.length;
        lines = new String[answerLength];
        for(int i = 0; i < answerLength; i++)
            lines[i] = options[ans[i]];

        hasEffect = true;
        choiceIndex2 = 0;
        choiceCount = answerLength;
    }

    void advanceScript()
    {
        animating2 = true;
        nextState2 = 13;
        switch(selectedItem)
        {
        case 0: // '\0'
        {
            int memberID = 0;
            if(mainQuestState[memberID][0] == 0 && mainQuestState[memberID][1] == 1)
                loadScriptData(selectedItem, memberID, mainQuestState[memberID][0], mainQuestState[memberID][1], 2);
            break;
        }

        case 1: // '\001'
        {
            int combineID=0;
            if(mainQuestState[4][0] == 8 && mainQuestState[4][1] == 3)
            {
                combineID = 4;
                mainQuestState[combineID][1] = 4;
                loadScriptData(selectedItem, combineID, mainQuestState[combineID][0], mainQuestState[combineID][1], 2);
                break;
            }
            int mapStatID = 0;
            switch(mainQuestState[mapStatID][1])
            {

            case 3: // '\003'
            {
                if(mainQuestState[mapStatID][0] != 5)
                    mainQuestState[mapStatID][1]++;
                break;
            }
            default:
                break;
            }
            if(mainQuestState[mapStatID][0] == 5 && mainQuestState[mapStatID][1] > 1)
                loadScriptData(selectedItem, mapStatID, 6, 0, 2);
            else
                loadScriptData(selectedItem, mapStatID, mainQuestState[mapStatID][0], mainQuestState[mapStatID][1], 2);
            break;
        }

        case 2: // '\002'
        {
            int storyProgressID=0;
            if(mainQuestState[storyProgressID][0] > 5)
            {
                amount = mapIndex(selectedItem);
                if(subQuestState[amount][1] == 3)
                    subQuestState[amount][1]++;
                loadScriptData(selectedItem, 0, subQuestState[amount][0], subQuestState[amount][1], 2);
                animating2 = true;
            }
            else
            if(mainQuestState[storyProgressID][0] == 5 && mainQuestState[storyProgressID][1] == 3)
            {
                mainQuestState[storyProgressID][1]++;
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
            } else
            {
                loadScriptData(selectedItem, 0, 6, 0, 2);
            }
            break;
        }

        case 3: // '\003'
        {
            int storyProgressID=0;
            if(mainQuestState[4][0] == 8)
                storyProgressID = 4;
            else
            {
                storyProgressID = 1;
                if(mainQuestState[storyProgressID][0] == 0 && mainQuestState[storyProgressID][1] == 3)
                    mainQuestState[storyProgressID][1]++;
            }
            loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
            break;
        }

        case 4: // '\004'
        {
            int storyProgressID=4;
            switch(mainQuestState[storyProgressID][0])
            {
            case 0: // '\0'
                if(mainQuestState[storyProgressID][1] == 2)
                    mainQuestState[storyProgressID][1] = 4 ;
                break;

            case 4: // '\004'
                if(mainQuestState[storyProgressID][1] == 3)
                    mainQuestState[storyProgressID][1] = 4 ;
                break;

            default:
                break;
            }
            loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
            break;
        }

        case 5: // '\005'
        {
            int storyProgressID=4;
            switch(mainQuestState[storyProgressID][0])
            {
            case 3: // '\003'
                if(mainQuestState[storyProgressID][1] == 2)
                    mainQuestState[storyProgressID][1] = 4;
                break;

            default:
                break;
            }
            loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
            break;
        }

        case 6: // '\006'
        {
            int storyProgressID=4;
            if(mainQuestState[storyProgressID][0] < 5)
                loadScriptData(selectedItem, storyProgressID, 0, 0, 2);
            else
            if(mainQuestState[storyProgressID][0] == 5 && mainQuestState[storyProgressID][1] == 2)
            {
                mainQuestState[storyProgressID][1] = 4;
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
            } else
            if(mainQuestState[storyProgressID][0] == 6)
            {
                if(mainQuestState[storyProgressID][1] == 3)
                    mainQuestState[storyProgressID][1] = 4;
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
            } else
            if(mainQuestState[storyProgressID][0] == 7)
            {
                if(mainQuestState[storyProgressID][1] == 4)
                    mainQuestState[storyProgressID][1] = 5;
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
            } else
            {
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][3], 0, 2);
            }
            break;
        }

        case 8: // '\b'
        {
            int storyProgressID=2;
            if(mainQuestState[storyProgressID][0] == 1 && mainQuestState[storyProgressID][1] == 1)
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
            else
                animating2 = false;
            break;
        }

        case 9: // '\t'
        {
            int storyProgressID=3;
            switch(mainQuestState[storyProgressID][0])
            {
            case 0: // '\0'
            case 1: // '\001'
                if(mainQuestState[storyProgressID][1] == 3)
                    mainQuestState[storyProgressID][1]++;
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
                break;

            default:
                loadScriptData(selectedItem, storyProgressID, 0, 0, 2);
                break;
            }
            break;
        }

        case 10: // '\n'
        {
            int storyProgressID=3;
            switch(mainQuestState[storyProgressID][0])
            {
            case 2: // '\002'
                if(mainQuestState[storyProgressID][1] == 3)
                    mainQuestState[storyProgressID][1]++;
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
                break;

            case 3: // '\003'
            case 9: // '\t'
            {
                if (mainQuestState[storyProgressID][1] == 1)
                {
                {
                    loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);

                }
                }
                else
                {
                {
                    loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][3], 0, 2);

                }
                }
                break;
            }
            case 8: // '\b'
            case 13: // '\r'
                if(mainQuestState[storyProgressID][1] == 3)
                {
                    mainQuestState[storyProgressID][1]++;
                    loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
                } else
                {
                    loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][3], 0, 2);
                }
                break;

            default:
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][3], 0, 2);
                break;
            }
            break;
        }

        case 11: // '\013'
        {
            int storyProgressID=4;
            if(mainQuestState[storyProgressID][0] == 0)
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
            else
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][3], 0, 2);
            break;
        }

        case 12: // '\f'
        {
            int storyProgressID=2;
            if(mainQuestState[storyProgressID][0] > 1)
            {
                amount = mapIndex(selectedItem);
                if(subQuestState[amount][1] == 3)
                    subQuestState[amount][1]++;
                loadScriptData(selectedItem, 0, subQuestState[amount][0], subQuestState[amount][1], 2);
                animating2 = true;
            } else
            {
                if(mainQuestState[storyProgressID][0] == 1 && mainQuestState[storyProgressID][1] == 3)
                    mainQuestState[storyProgressID][1]++;
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
            }
            break;
        }

        case 13: // '\r'
        {
            int storyProgressID=3;
            switch(mainQuestState[storyProgressID][0])
            {
            case 9: // '\t'
                if(mainQuestState[storyProgressID][1] == 3)
                {
                    mainQuestState[storyProgressID][1] = 4;
                    loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
                } else
                {
                    loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][3], 0, 2);
                }
                break;

            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
                if(mainQuestState[storyProgressID][1] == 3)
                    mainQuestState[storyProgressID][1] = 4;
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
                break;

            case 8: // '\b'
                if(mainQuestState[storyProgressID][1] == 1)
                {
                {
                    loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);

                }
                }
                else
                {
                {
                    loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][3], 0, 2);

                }
                }
                break;

            case 13: // '\r'
                if(mainQuestState[storyProgressID][1] == 1)
                {
                {
                    loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);

                }
                }
                else
                {
                {
                    loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][3], 0, 2);

                }
                }
                break;

            default:
                loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][3], 0, 2);
                break;
            }
            break;
        }

        case 14: // '\016'
        {
            int storyProgressID=2;
            loadScriptData(selectedItem, storyProgressID, mainQuestState[storyProgressID][0], mainQuestState[storyProgressID][1], 2);
            break;
        }

        case 15: // '\017'
            animating2 = false;
            setLines(new byte[] {
                0, 3, 2
            });
            break;

        case 16: // '\020'
        case 22: // '\026'
            animating2 = false;
            if(gameState.buffer10[2] == 0)
            {
                subState2 = 0;
                nextState = 10;
                nextState2 = 11;
            } else
            {
                setLines(new byte[] {
                    0, 4, 2
                });
            }
            break;

        case 17: // '\021'
        case 23: // '\027'
            animating2 = false;
            setLines(new byte[] {
                0, 1, 2
            });
            break;

        case 18: // '\022'
        case 24: // '\030'
        case 26: // '\032'
            animating2 = false;
            setLines(new byte[] {
                0, 1, 2
            });
            break;

        case 19: // '\023'
        case 25: // '\031'
        case 27: // '\033'
            animating2 = false;
            if(gameState.buffer10[1] == 0)
            {
                subState2 = 0;
                nextState = 9;
                nextState2 = 11;
            } else
            {
                setLines(new byte[] {
                    0, 1, 2
                });
            }
            break;

        case 20: // '\024'
            loadScriptData(selectedItem, 0, mainQuestState[0][0], mainQuestState[0][1], 2);
            break;

        case 28: // '\034'
        case 31: // '\037'
        case 32: // ' '
            animating2 = false;
            if(gameState.buffer10[3] == 0)
            {
                subState2 = 0;
                nextState = 11;
                nextState2 = 11;
            } else
            {
                setLines(new byte[] {
                    0, 5, 6, 2
                });
            }
            break;

        case 29: // '\035'
            loadScriptData(selectedItem, 0, 0, computeValue(3), 2);
            break;

        case 30: // '\036'
            if(mainQuestState[3][0] == 10)
                switch(mainQuestState[3][1])
                {
                case 2: // '\002'
                case 3: // '\003'
                    loadScriptData(selectedItem, 3, mainQuestState[3][0], mainQuestState[3][1], 2);
                    break;

                default:
                    loadScriptData(selectedItem, 0, 0, 0, 2);
                    break;
                }
            else
                loadScriptData(selectedItem, 0, 0, 0, 2);
            break;

        case 33: // '!'
            loadScriptData(9, 3, 0, 0, 2);
            break;

        case 34: // '"'
            amount = mapIndex(selectedItem);
            if(subQuestState[amount][1] == 3)
                subQuestState[amount][1]++;
            loadScriptData(selectedItem, 0, subQuestState[amount][0], subQuestState[amount][1], 2);
            animating2 = true;
            break;

        case 35: // '#'
            animating2 = false;
            setLines(new byte[] {
                0, 7
            });
            break;

        case 36: // '$'
            loadScriptData(selectedItem, 0, 0, 0, 2);
            break;
        }
        updateCursor(selectedItem);
    }

    void loadScriptData(int chapterId, int num1, int num2, int num3, int skipline)
    {
        try
        {
            scrollOffset = skipline;
            int delimiter = 36;
            InputStream is = null;
            char keys[];
            if(chapterId > 100)
            {
                is = getClass().getResourceAsStream((new StringBuffer()).append("/script/_").append(chapterId).append(".txt").toString());
                is.skip(3L);
                delimiter = 38;
                keys = String.valueOf(num3).toCharArray();
            } else
            {
                is = getClass().getResourceAsStream((new StringBuffer()).append("/script/").append(chapterId).append(".txt").toString());
                is.skip(3L);
                if(chapterId == 20)
                {
                    char keyNum[] = String.valueOf(computeValue(3)).toCharArray();
                    keys = (new char[] {
                        keyNum[0], (char)delimiter
                    });
                } else
                if(num2 >= 10)
                {
                    keys = (new char[] {
                        String.valueOf(num1).toCharArray()[0], String.valueOf(num2).toCharArray()[0], String.valueOf(num2).toCharArray()[1], String.valueOf(num3).toCharArray()[0], (char)delimiter
                    });
                } else
                {
                    keys = (new char[] {
                        String.valueOf(num1).toCharArray()[0], String.valueOf(num2).toCharArray()[0], String.valueOf(num3).toCharArray()[0], (char)delimiter
                    });
                }
            }
            byte oneByte[] = new byte[1];
            byte dataStream[] = new byte[2000];
            int lineWidth = 0;
            animIndex = 0;
            animLength = 0;
            int sp = 0;
            int k = 0;
            // Scan for the delimiter followed by the key, then collect lines up to the next delimiter
            while(true)
            {
                is.read(oneByte, 0, 1);
                if(oneByte[0] == delimiter)
                {
                    byte keyCount = 0;
                    for(int i = 0; i < keys.length; i++)
                    {
                        is.read(oneByte, 0, 1);
                        if(oneByte[0] == keys[i])
                            keyCount++;
                    }
                    if(keyCount == keys.length)
                    {
                        is.read(oneByte, 0, 1);
                        while(true)
                        {
                            is.read(oneByte, 0, 1);
                            if(oneByte[0] == 13)
                            {
                                dataStream[lineWidth++] = oneByte[0];
                                animLength++;
                            } else
                            {
                                if(oneByte[0] == delimiter)
                                {
                                    lineTexts = new String[animLength];
                                    animFrames2 = new int[animLength][2];
                                    for(int i = 0; i < lineWidth; i++)
                                        if(dataStream[i] == 13)
                                        {
                                            lineTexts[k] = (new String(dataStream, sp, i - sp, "UTF-8")).trim();
                                            if(delimiter == 36 || delimiter == 38)
                                                animFrames2[k][1] = countLines(lineTexts[k]);
                                            sp = i + 2;
                                            k++;
                                        }

                                    is.close();
                                    is = null;
                                    System.gc();
                                    return;
                                }
                                dataStream[lineWidth++] = oneByte[0];
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("_1").append(e.toString()).toString());
            animating2 = false;
            nextState2 = 10;
        }
    }

    void resetAnimation()
    {
        animIndex = 0;
        scrollOffset = 0;
        animLength = 0;
        animFrames2 = null;
        lineTexts = null;
        System.gc();
    }

    void selectFont(int smallOrLarge)
    {
        switch(smallOrLarge)
        {
        case 0: // '\0'
            font = Font.getFont(32, 0, 8);
            break;

        case 1: // '\001'
            font = Font.getDefaultFont();
            break;
        }
    }

    int countLines(String fullString)
    {
        selectFont(0);
        int fullStringWidth = 0;
        int lineIndex = 0;
        if(fullString.equals("") || fullString.equals(" "))
        {
            return 1;
        }
        for(int i = 0; true; i++)
        {
            if(font.substringWidth(fullString, fullStringWidth, i) >= screenWidth - 10)
            {
                fullStringWidth += i - 1;
                i = 0;
                lineIndex++;
            }
            if(fullStringWidth + i >= fullString.length())
                break;
        }
        lineIndex++;
        return lineIndex;
    }

    void drawDialogBox2(Graphics g)
    {
        int dialogHeight = scrollOffset * (lineHeight + lineGap);
        amount = 0;
        itemType = 0;
        damage = 1;
        if(lineTexts[animIndex] != null)
            if(lineTexts[animIndex].equals(TEXTS[45]))
            {
                amount = screenWidth - 90;
                itemType = screenWidth - 44;
                g.drawImage(coinImages[0], 2, (screenHeight - dialogHeight) - 4, 36);
                if(screenWidth < 200)
                    drawSoftKey(screenWidth - 2, screenHeight - 60, 0xffffff, 40, g);
            } else
            {
                itemType = 44;
                if(cacheBytes[1] != -1)
                    g.drawImage(coinImages[1], screenWidth - 2, (screenHeight - dialogHeight) - 4, 40);
                if(screenWidth < 200)
                    drawSoftKey(2, screenHeight - 60, 0xffffff, 36, g);
            }
        g.setColor(0);
        g.fillRect(1, (screenHeight - dialogHeight) - 4, screenWidth - 2, dialogHeight + 8);
        g.fillRect(amount + 1, (screenHeight - dialogHeight) - (lineHeight + 4) - 3, 88, lineHeight + 6);
        g.setColor(0xb3a46f);
        g.fillRect(2, (screenHeight - dialogHeight) - 3, screenWidth - 4, dialogHeight + 6);
        g.fillRect(amount + 2, (screenHeight - dialogHeight) - (lineHeight + 3) - 3, 86, lineHeight + 4);
        g.setColor(0x241f18);
        g.fillRect(3, (screenHeight - dialogHeight) - 2, screenWidth - 6, dialogHeight + 1);
        g.fillRect(amount + 3, (screenHeight - dialogHeight) - (lineHeight + 2) - 3, 84, lineHeight + 2);
        g.setColor(0);
        g.fillRect(4, (screenHeight - dialogHeight) - 1, screenWidth - 8, dialogHeight);
        g.setColor(0x241f18);
        g.fillRect(amount + 4, (screenHeight - dialogHeight) - (lineHeight + 1) - 3, 82, lineHeight);
        drawBorderImages(2, 1, screenHeight - dialogHeight - 4, screenWidth - 1, screenHeight, g);
        g.drawImage(borderImages[0], amount + 1, (screenHeight - dialogHeight) - (lineHeight + 4) - 3, 20);
        g.drawImage(borderImages[1], amount + 88 + 1, (screenHeight - dialogHeight) - (lineHeight + 4) - 3, 24);
        g.setColor(0xffff00);
        if(lineTexts[animIndex] != null)
        {
            g.drawString(lineTexts[animIndex], itemType, (screenHeight - dialogHeight) - (lineHeight + lineGap) - 5, 17);
        }
        g.setClip(5, (screenHeight - dialogHeight) - 1, screenWidth - 8, dialogHeight - 1);
        if(lineTexts[animIndex + 1] != null)
            drawWrappedText(lineTexts[animIndex + 1], 5, (screenHeight - dialogHeight + 2) - animFrames2[animIndex + 1][0] * lineHeight, screenWidth - 10, g);
        g.setClip(0, 0, screenWidth, screenHeight);
        if(screenWidth >= 200)
            drawSoftKey(halfWidth, screenHeight - 42, 0xffffff, 33, g);
    }

    void drawWrappedText(String fullString, int posX, int posY, int fullBoxWidth, Graphics g)
    {
        selectFont(0);
        int fullStringWidth = 0;
        g.setColor(0xffffff);
        int i = 0;
        while(true)
        {
            if(font.substringWidth(fullString, fullStringWidth, i) >= fullBoxWidth)
            {
                g.drawString(fullString.substring(fullStringWidth, (fullStringWidth + i) - 1), posX, posY, 20);
                fullStringWidth += i - 1;
                i = 0;
                posY += lineHeight;
            }
            if(fullStringWidth + i >= fullString.length())
            {
                g.drawString(fullString.substring(fullStringWidth), posX, posY, 20);
                return;
            }
            i++;
        }
    }

    void loadStringData(String fileName, int offset, int lineCount, String dataTable[], int index)
    {
        try
        {
            String path = (new StringBuffer()).append("/script/").append((new StringBuffer()).append(fileName).append(".txt").toString()).toString();
            InputStream is = getClass().getResourceAsStream(path);
            is.skip(3L);
            byte oneByte[] = new byte[1];
            byte lineStr[] = new byte[80];
            int sp = 0;
            int currentLine = 0;
            lineCount += offset;
            int i = 0;
            do
            {
                is.read(oneByte, 0, 1);
                if(oneByte[0] == 13)
                {
                    if(currentLine < offset)
                    {
                        currentLine++;
                        sp = 0;
                    } else
                    {
                        dataTable[index] = (new String(lineStr, 0, sp, "UTF-8")).trim();
                        currentLine++;
                        sp = 0;
                        index++;
                        if(currentLine == lineCount)
                            break;
                    }
                } else
                {
                    lineStr[sp] = oneByte[0];
                    sp++;
                }
                i++;
            } while(true);
            is.close();
            is = null;
            System.gc();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println((new StringBuffer()).append("loadStrData=").append(fileName).append("::OFFSET=").append(offset).append("::LEN=").append(lineCount).toString());
        }
    }

    void loadItemData()
    {
        try
        {
            itemData = new String[4][13];
            helpTexts = new String[3][8];
            extraNames = new String[37];
            InputStream is = null;
            is = getClass().getResourceAsStream("/script/item.txt");
            is.skip(3L);
            int oneByte=0,e=0,lenght=0,nowline=0,sp=0;
            byte oneBS[] = new byte[1];
            byte temp[] = new byte[30];
            do
            {
                is.read(oneBS, 0, 1);
                if(oneBS[0] == 13)
                {
                    if(nowline < 4)
                    {
                        itemData[nowline][sp] = (new String(temp, 0, oneByte, "UTF-8")).trim();
                        sp++;
                        if(sp > 12)
                        {
                            sp = 0;
                            nowline++;
                        }
                    } else
                    if(nowline >= 4 && nowline < 7)
                    {
                        helpTexts[nowline-4][sp] = (new String(temp, 0, oneByte, "UTF-8")).trim();
                        sp++;
                        if(sp > 7)
                        {
                            sp = 0;
                            nowline++;
                        }
                    } else
                    {
                        extraNames[e] = (new String(temp, 0, oneByte, "UTF-8")).trim();
                        e++;
                    }
                    oneByte = 0;
                }
                if(oneBS[0] == 36)
                    break;
                temp[oneByte] = oneBS[0];
                oneByte++;
                lenght++;
            } while(true);
            is.close();
            is = null;
            System.gc();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    void clearHint()
    {
        frameLimit = 0;
        title = null;
    }

    void setHint(String hintStr, int countdown, int recing)
    {
        title = hintStr;
        hintTone = recing;
        hintWidth = font.stringWidth(title);
        frameLimit = countdown;
    }

    void drawBorderImages(int imageNum, int startX, int startY, int endX, int endY, Graphics g)
    {
        g.drawImage(borderImages[imageNum], startX, startY, 20);
        g.drawImage(borderImages[imageNum + 1], endX, startY, 24);
        g.drawImage(borderImages[imageNum + 2], startX, endY, 36);
        g.drawImage(borderImages[imageNum + 3], endX, endY, 40);
    }

}
