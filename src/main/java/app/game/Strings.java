/*
 * Holds fixed display text as public static string arrays that are read by index. The longer texts
 * mark line breaks with '@', the character TextRenderer.wrapText treats as a forced break.
 */
package app.game;

public final class Strings {
    public static final String[] MenuItems = new String[]{
        "开始游戏", 
        "Продолжить", 
        "Рекорды", 
        "Опции", 
        "Помощь", 
        "Авторы", 
        "退　　出", 
        "更多游戏", 
        "Продолжить", 
        "Выйти"
    };

    public static final String[] RecordPlaces = new String[]{"1 место", "2 место", "3 место", "4 место", "5 место"};

    public static final String[] SoundPrompts = new String[]{"Нужен звук?", "Да", "Нет"};

    /**
     * Each '@' here ends a line when the text passes through wrapText, so the first entry becomes
     * at least nine lines.
     */
    public static final String[] StoryTexts = new String[]{
        "Кошки затеяли заговор,@а наш мэр беспечен@и весел, пока эти@хвостатые твари@вооружаются!@Нужно брать защиту@в свои руки.@Хвостатые почувствуют@силу морковных ракет.",
        "Вооружение готово.@Вперёд храбрый кролик.",
        "Закрыт"
    };

    public static final String[] WeaponInfos = new String[]{
        "Звездомёт.@0 - усилить@5 - вооружиться",
        "Пулемёт@0 - усилить@5 - вооружиться",
        "Ракеты.@0 - усилить@5 - вооружиться",
        "Самонаводящиеся@ракеты.@0 - усилить@5 - вооружиться",
        "Жизнь.@0 - усилить",
        "Скорость полёта.@0 - усилить"
    };

    public static final String[] MessageTexts = new String[]{
        "Контроль:@2/4/6/8 - летать@ 0 - супербомба@Л.софт - пауза", 
        "КАПУТ КРОЛИКУ!@Нажмите ОК"
    };
}
