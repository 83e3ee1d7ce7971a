/**
 * Constant car-pack data, and the minimap routes of stage 4 (difficulties 1 and 2) and
 * stage 5.
 */
public interface Listener {

    /**
     * Car animations of pack 0.
     */
    String[] CAR_ANIMATIONS_PACK0 = {
        "/anim/car0_0.anim", "/anim/car0_1.anim", "/anim/car0_2.anim",
        "/anim/car0_3.anim", "/anim/car0_4.anim", "/anim/car0_5.anim",
        "/anim/car0_6.anim"
    };

    /**
     * Car animations of pack 1.
     */
    String[] CAR_ANIMATIONS_PACK1 = {
        "/anim/car1_0.anim", "/anim/car1_1.anim", "/anim/car1_2.anim",
        "/anim/car1_3.anim", "/anim/car1_4.anim", "/anim/car1_5.anim",
        "/anim/car1_6.anim"
    };

    /**
     * Images of car 0 of pack 0.
     */
    String[] PACK0_CAR0_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 1 of pack 0.
     */
    String[] PACK0_CAR1_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 2 of pack 0.
     */
    String[] PACK0_CAR2_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 3 of pack 0.
     */
    String[] PACK0_CAR3_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 4 of pack 0.
     */
    String[] PACK0_CAR4_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 5 of pack 0.
     */
    String[] PACK0_CAR5_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 6 of pack 0.
     */
    String[] PACK0_CAR6_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 0 of pack 1.
     */
    String[] PACK1_CAR0_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 1 of pack 1.
     */
    String[] PACK1_CAR1_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 2 of pack 1.
     */
    String[] PACK1_CAR2_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 3 of pack 1.
     */
    String[] PACK1_CAR3_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 4 of pack 1.
     */
    String[] PACK1_CAR4_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 5 of pack 1.
     */
    String[] PACK1_CAR5_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Images of car 6 of pack 1.
     */
    String[] PACK1_CAR6_IMAGES = {
        "/Image/sprite.png"
    };

    /**
     * Minimap route of stage 4, difficulty 1: points on /Image/map.png, one lap.
     */
    int[][] level4Route2 = {
        {43, 7}, {39, 7}, {35, 7}, {31, 7}, {27, 7}, {23, 7}, {19, 7}, {15, 7},
        {15, 11}, {15, 15}, {15, 19}, {15, 23}, {15, 27}, {15, 31}, {15, 35}, {15, 39},
        {15, 43}, {15, 47}, {15, 51}, {15, 55}, {19, 55}, {23, 55}, {27, 55}, {31, 55},
        {35, 55}, {39, 55}, {43, 55}, {47, 55}, {47, 51}, {47, 47}, {47, 43}, {47, 39},
        {47, 35}, {47, 31}, {47, 27}, {47, 23}, {47, 19}, {47, 15}, {47, 11}, {47, 7}
    };

    /**
     * Minimap route of stage 4, difficulty 2: points on /Image/map.png, one lap.
     */
    int[][] level4Route3 = {
        {43, 11}, {39, 11}, {35, 11}, {31, 11}, {27, 11}, {23, 11}, {19, 11}, {15, 11},
        {15, 15}, {15, 19}, {15, 23}, {15, 27}, {15, 31}, {15, 35}, {15, 39}, {15, 43},
        {15, 47}, {15, 51}, {19, 51}, {23, 51}, {27, 51}, {31, 51}, {35, 51}, {39, 51},
        {43, 51}, {47, 51}, {47, 47}, {47, 43}, {47, 39}, {47, 35}, {47, 31}, {47, 27},
        {47, 23}, {47, 19}, {47, 15}, {47, 11}
    };

    /**
     * Minimap route of stage 5, difficulty 0: points on /Image/map.png, one lap.
     */
    int[][] level5Route1 = {
        {7, 7}, {11, 7}, {15, 7}, {19, 7}, {23, 7}, {27, 7}, {31, 7}, {35, 7},
        {39, 7}, {43, 7}, {47, 7}, {51, 7}, {55, 7}, {59, 7}, {59, 11}, {59, 15},
        {59, 19}, {59, 23}, {59, 27}, {59, 31}, {59, 35}, {59, 39}, {59, 43}, {59, 47},
        {59, 51}, {59, 55}, {55, 55}, {51, 55}, {47, 55}, {43, 55}, {39, 55}, {35, 55},
        {31, 55}, {27, 55}, {23, 55}, {19, 55}, {15, 55}, {11, 55}, {7, 55}, {3, 55},
        {3, 51}, {3, 47}, {3, 43}, {3, 39}, {3, 35}, {3, 31}, {3, 27}, {3, 23},
        {3, 19}, {3, 15}, {3, 11}, {3, 7}
    };
}
