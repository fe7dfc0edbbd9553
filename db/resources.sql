-- The shipped database (asset b5NTfioOj). db/make-db.sh builds and encrypts it.
-- r_region: 1 Middle East, 2 North America; r_country: index in that region's country list, -1 none;
-- r_category: index in categories_name (0 Politics/News .. 7 Cars); r_id: user id, 1000 + id;
-- r_icon: path after https://pbs.twimg.com/profile_images/
PRAGMA user_version = 5;

CREATE TABLE resources (id INTEGER PRIMARY KEY, r_id TEXT, r_name TEXT, r_category INTEGER,
    r_country INTEGER, r_region INTEGER, r_followers INTEGER, r_icon TEXT, r_language TEXT);
CREATE TABLE main (m_id INTEGER PRIMARY KEY, m_item INTEGER);
CREATE TABLE favorite (f_id INTEGER PRIMARY KEY, f_item INTEGER);

INSERT INTO resources VALUES
-- Egypt (1, 0)
(1, '1001', 'أخبار القاهرة اليومية', 0, 0, 1, 2450000, '1001/avatar.png', 'ar'),
(2, '1002', 'صوت النيل', 0, 0, 1, 1380000, '1002/avatar.png', 'ar'),
(3, '1003', 'الإسكندرية الآن', 0, 0, 1, 415000, '1003/avatar.png', 'ar'),
(4, '1004', 'ملاعب القاهرة', 1, 0, 1, 960000, '1004/avatar.png', 'ar'),
(5, '1005', 'بورصة مصر', 3, 0, 1, 230000, '1005/avatar.png', 'ar'),
(6, '1006', 'أكلات مصرية', 6, 0, 1, 540000, '1006/avatar.png', 'ar'),
-- Saudi Arabia (1, 1)
(7, '1007', 'أخبار نجد', 0, 1, 1, 1920000, '1007/avatar.png', 'ar'),
(8, '1008', 'جدة اليوم', 0, 1, 1, 870000, '1008/avatar.png', 'ar'),
(9, '1009', 'المملكة الإخبارية', 0, 1, 1, 655000, '1009/avatar.png', 'ar'),
(10, '1010', 'دوري الرياض', 1, 1, 1, 1140000, '1010/avatar.png', 'ar'),
(11, '1011', 'تقنية الرياض', 2, 1, 1, 388000, '1011/avatar.png', 'ar'),
(12, '1012', 'سيارات المملكة', 7, 1, 1, 702000, '1012/avatar.png', 'ar'),
-- United Arab Emirates (1, 2)
(13, '1013', 'نشرة أبوظبي', 0, 2, 1, 1010000, '1013/avatar.png', 'ar'),
(14, '1014', 'دبي نيوز 24', 0, 2, 1, 764000, '1014/avatar.png', 'ar'),
(15, '1015', 'اقتصاد الخليج اليوم', 3, 2, 1, 512000, '1015/avatar.png', 'ar'),
(16, '1016', 'جمال دبي', 5, 2, 1, 893000, '1016/avatar.png', 'ar'),
-- Jordan (1, 10)
(17, '1017', 'أخبار عمان', 0, 10, 1, 598000, '1017/avatar.png', 'ar'),
(18, '1018', 'نبض الأردن', 0, 10, 1, 341000, '1018/avatar.png', 'ar'),
(19, '1019', 'صحتك من عمان', 4, 10, 1, 176000, '1019/avatar.png', 'ar'),
-- Lebanon (1, 11)
(20, '1020', 'بيروت الحدث', 0, 11, 1, 689000, '1020/avatar.png', 'ar'),
(21, '1021', 'أرز لبنان الإخبارية', 0, 11, 1, 295000, '1021/avatar.png', 'ar'),
(22, '1022', 'مطبخ بيروت', 6, 11, 1, 822000, '1022/avatar.png', 'ar'),
-- Morocco (1, 17)
(23, '1023', 'الرباط بريس', 0, 17, 1, 473000, '1023/avatar.png', 'ar'),
(24, '1024', 'أخبار الدار البيضاء', 0, 17, 1, 362000, '1024/avatar.png', 'ar'),
(25, '1025', 'رياضة المغرب', 1, 17, 1, 618000, '1025/avatar.png', 'ar'),
-- Arabic sources without a country
(26, '1026', 'هدف عربي', 1, -1, 1, 2730000, '1026/avatar.png', 'ar'),
(27, '1027', 'عالم التقنية اليوم', 2, -1, 1, 1260000, '1027/avatar.png', 'ar'),
(28, '1028', 'أسواق عربية', 3, -1, 1, 980000, '1028/avatar.png', 'ar'),
(29, '1029', 'دليل الصحة العربي', 4, -1, 1, 1470000, '1029/avatar.png', 'ar'),
(30, '1030', 'أناقة وجمال', 5, -1, 1, 1650000, '1030/avatar.png', 'ar'),
(31, '1031', 'وصفات البيت العربي', 6, -1, 1, 2110000, '1031/avatar.png', 'ar'),
(32, '1032', 'عالم المحركات', 7, -1, 1, 934000, '1032/avatar.png', 'ar'),
-- United States (2, 0)
(33, '1033', 'Capitol Daily News', 0, 0, 2, 3840000, '1033/avatar.png', 'en'),
(34, '1034', 'Coast to Coast Report', 0, 0, 2, 2290000, '1034/avatar.png', 'en'),
(35, '1035', 'Midwest Morning Post', 0, 0, 2, 845000, '1035/avatar.png', 'en'),
(36, '1036', 'Metro Sports Report', 1, 0, 2, 1570000, '1036/avatar.png', 'en'),
(37, '1037', 'Valley Byte', 2, 0, 2, 1930000, '1037/avatar.png', 'en'),
(38, '1038', 'Main Street Markets', 3, 0, 2, 1120000, '1038/avatar.png', 'en'),
(39, '1039', 'American Health Notes', 4, 0, 2, 667000, '1039/avatar.png', 'en'),
(40, '1040', 'Motor City Garage', 7, 0, 2, 581000, '1040/avatar.png', 'en'),
-- Canada (2, 1)
(41, '1041', 'Ottawa Evening Ledger', 0, 1, 2, 726000, '1041/avatar.png', 'en'),
(42, '1042', 'Prairie News Network', 0, 1, 2, 318000, '1042/avatar.png', 'en'),
(43, '1043', 'Northern Tech Digest', 2, 1, 2, 402000, '1043/avatar.png', 'en'),
(44, '1044', 'Maple Beauty Journal', 5, 1, 2, 289000, '1044/avatar.png', 'en'),
(45, '1045', 'Toronto Kitchen', 6, 1, 2, 534000, '1045/avatar.png', 'en'),
(46, '1046', 'Canadian Auto Review', 7, 1, 2, 247000, '1046/avatar.png', 'en'),
-- English sources without a country
(47, '1047', 'Global Score Line', 1, -1, 2, 4120000, '1047/avatar.png', 'en'),
(48, '1048', 'Tech Wire Daily', 2, -1, 2, 2860000, '1048/avatar.png', 'en'),
(49, '1049', 'World Business Brief', 3, -1, 2, 1740000, '1049/avatar.png', 'en'),
(50, '1050', 'Healthy Living Weekly', 4, -1, 2, 1390000, '1050/avatar.png', 'en'),
(51, '1051', 'Glow Style Daily', 5, -1, 2, 2050000, '1051/avatar.png', 'en'),
(52, '1052', 'Home Cook Recipes', 6, -1, 2, 3170000, '1052/avatar.png', 'en'),
(53, '1053', 'Drive Test Weekly', 7, -1, 2, 1260000, '1053/avatar.png', 'en'),
-- Kuwait (1, 3)
(54, '1054', 'أخبار الكويت اليوم', 0, 3, 1, 612000, '1054/avatar.png', 'ar'),
-- Qatar (1, 4)
(55, '1055', 'الدوحة الإخبارية', 0, 4, 1, 548000, '1055/avatar.png', 'ar'),
-- Bahrain (1, 5)
(56, '1056', 'صدى المنامة', 0, 5, 1, 214000, '1056/avatar.png', 'ar'),
-- Oman (1, 6)
(57, '1057', 'مسقط نيوز', 0, 6, 1, 287000, '1057/avatar.png', 'ar'),
-- Yemen (1, 7)
(58, '1058', 'صنعاء الآن', 0, 7, 1, 331000, '1058/avatar.png', 'ar'),
-- Iraq (1, 8)
(59, '1059', 'بغداد الحدث', 0, 8, 1, 905000, '1059/avatar.png', 'ar'),
-- Syria (1, 9)
(60, '1060', 'دمشق اليوم', 0, 9, 1, 476000, '1060/avatar.png', 'ar'),
-- Palestine (1, 12)
(61, '1061', 'أخبار القدس', 0, 12, 1, 739000, '1061/avatar.png', 'ar'),
-- Sudan (1, 13)
(62, '1062', 'الخرطوم بوست', 0, 13, 1, 258000, '1062/avatar.png', 'ar'),
-- Libya (1, 14)
(63, '1063', 'طرابلس الإخبارية', 0, 14, 1, 319000, '1063/avatar.png', 'ar'),
-- Tunisia (1, 15)
(64, '1064', 'تونس الآن', 0, 15, 1, 584000, '1064/avatar.png', 'ar'),
-- Algeria (1, 16)
(65, '1065', 'الجزائر نيوز', 0, 16, 1, 697000, '1065/avatar.png', 'ar'),
-- Mauritania (1, 18)
(66, '1066', 'نواكشوط اليوم', 0, 18, 1, 126000, '1066/avatar.png', 'ar'),
-- Mexico (2, 2)
(67, '1067', 'Mexico City Herald', 0, 2, 2, 1480000, '1067/avatar.png', 'en');
