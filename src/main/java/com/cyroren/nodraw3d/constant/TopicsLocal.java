/*
 * Builds the built-in topic list in code: each topic gets a key string, two '#'-prefixed hex
 * strings, a title and a subtitle Category, and six TopicImage entries, combined by
 * LocalEntities.topic. createCategory fills Category's long constructor from just three strings,
 * and createTopics returns a fresh list on every call.
 */
package com.cyroren.nodraw3d.constant;

import com.cyroren.nodraw3d.bean.Category;
import com.cyroren.nodraw3d.bean.TopicEntity;
import com.cyroren.nodraw3d.bean.TopicImage;

import java.util.ArrayList;
import java.util.List;

public class TopicsLocal {
    /**
     * Passes 0 first, then zhName, categoryName, zhCnName twice, and categoryName for all ten
     * remaining slots, so every slot other than those takes the first argument's text.
     */
    private static Category createCategory(String categoryName, String zhName, String zhCnName) {
        return new Category(0, zhName, categoryName, zhCnName, zhCnName,categoryName,categoryName,categoryName,categoryName,categoryName,categoryName,categoryName,categoryName,categoryName,categoryName);
    }

    public static List<TopicEntity> createTopics() {
        return new ArrayList<TopicEntity>() {
            {
                add(LocalEntities.topic("food.top", "#22102B", "#8040A1",
                        createCategory("Food", "食物", "食物"),
                        createCategory("Wow they all look so delicious!",
                                "哇，看起来好好吃","哇看起來都好好吃的樣子"),new ArrayList<TopicImage>() {
                            {
                                // Image ids run 72 to 77 here and 78 to 83 for the second topic,
                                // each pair sharing a second argument in the order 0, 3, 2.
                                add(new TopicImage(72, 0));
                                add(new TopicImage(73, 0));
                                add(new TopicImage(74, 3));
                                add(new TopicImage(75, 3));
                                add(new TopicImage(76, 2));
                                add(new TopicImage(77, 2));
                            }
                        }));
                add(LocalEntities.topic("people.top", "#6B2321", "#8F312E",
                        createCategory("People", "人物", "人物"),
                        createCategory("Draw me like one of your french girls",
                                "来认识几个新朋友吧","來認識幾個新朋友吧"), new ArrayList<TopicImage>() {
                            {
                                add(new TopicImage(78, 0));
                                add(new TopicImage(79, 0));
                                add(new TopicImage(80, 3));
                                add(new TopicImage(81, 3));
                                add(new TopicImage(82, 2));
                                add(new TopicImage(83, 2));
                            }
                        }));
            }
        };
    }
}
