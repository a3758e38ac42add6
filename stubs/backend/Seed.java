// Stand-in for the app's backend server: the seed data it starts with (one tester account, goods,
// tags, web links, prompts and the static pages under views/). No posts are seeded: they come from
// publishing. Edit the values here to change what a fresh server holds.
package backend;

final class Seed {

    private Seed() {
    }

    /** The account a tester logs in with (email login). */
    static final String TESTER_EMAIL = "tester@example.com";
    static final String TESTER_PASSWORD = "123456";
    static final String TESTER_NAME = "Tester";

    /** Coin goods (goods/virtualCurrencyProductList.do): name, price, description, coins. */
    static final Object[][] COIN_GOODS = {
            {"60 coins", "6.00", "60 coins for paid posts", 60},
            {"300 coins", "30.00", "300 coins for paid posts", 300},
            {"980 coins", "98.00", "980 coins, the best value", 980},
    };

    /**
     * Membership goods (goods/virtualCurrencyProductList2.do, type "200"): name, price, description,
     * memershipType (25 monthly, 26 yearly, 11 permanent).
     */
    static final Object[][] MEMBER_GOODS = {
            {"Monthly membership", "12.00", "All member functions for 1 month", 25},
            {"Yearly membership", "98.00", "All member functions for 12 months", 26},
            {"Permanent membership", "198.00", "All member functions, no end date", 11},
    };

    /** Tags offered when publishing (tag/posttaglist.do); tags of published posts join them. */
    static final String[] TAGS = {"comics", "novel", "study", "travel", "photography", "music", "life"};

    /** Web links (weblink/all.do): title, url. */
    static final String[][] WEB_LINKS = {
            {"Wikipedia", "https://www.wikipedia.org/"},
            {"Project Gutenberg", "https://www.gutenberg.org/"},
            {"Internet Archive", "https://archive.org/"},
            {"OpenStreetMap", "https://www.openstreetmap.org/"},
    };

    /** Prompts (prompt/list.do): type, subType, data (the text inserted), des (its explanation). */
    static final Object[][] PROMPTS = {
            {1, 1, "Answer briefly and in plain words.", "Short answers"},
            {1, 1, "Explain step by step, with an example.", "Step-by-step explanations"},
            {1, 1, "Reply in English.", "Always reply in English"},
            {1, 2, "Write in the first person, in the past tense.", "Narrative voice"},
            {1, 2, "Keep each chapter under 2000 words and end it on a question.", "Chapter length and hook"},
            {1, 2, "The story is a light comedy set in a small harbour town.", "Genre and setting"},
    };

    /** Static pages under views/ (path without ".html", title, paragraphs). */
    static final String[][] PAGES = {
            {"privateProtocol", "Privacy policy",
                    "This is the local stand-in server. It keeps accounts, posts and files in memory only.",
                    "Nothing is sent anywhere else; stopping the server forgets everything."},
            {"serviceProtocol", "Terms of service",
                    "Use this local stand-in server for testing the app.",
                    "Purchases are never completed here: the payment stand-in always answers unpaid."},
            {"communityRule", "Community rules",
                    "Be kind. Post only what you have the right to share.",
                    "Reported posts are recorded in the server log."},
            {"walletCommonProblem", "Wallet questions",
                    "Coins are bought in the wallet. Billing records list completed payments.",
                    "On this stand-in server no payment completes, so no coins are added."},
            {"protocol/cardUse", "Card usage",
                    "Cards hold notes and summaries of your files.",
                    "Long press a card to edit it."},
            {"qq/qqTransfer", "Transfer files from QQ",
                    "1. In QQ, open the file and choose \"Open with another app\".",
                    "2. Pick this app: the file is copied into your repository."},
    };
}
