package app.resources;

/**
 * Resource id constants.
 */
public abstract class ResourceIds3 {
    /**
     * Each field's value equals the number in its name, so code that finds a field by its name can
     * read the id straight off the name. Changing a value without renaming the field breaks that
     * match silently. These fields are static but not final, so any code can reassign them at
     * runtime. Reads are not inlined as compile-time constants, and the fields cannot be used as
     * switch case labels.
     */
    public static int resourceId2131820643 = 2131820643;
    public static int resourceId2131820765 = 2131820765;
    public static int resourceId2131820872 = 2131820872;
    public static int resourceId2131820924 = 2131820924;
    public static int resourceId2131820976 = 2131820976;
    public static int resourceId2131821038 = 2131821038;
    public static int resourceId2131821353 = 2131821353;
    public static int resourceId2131821510 = 2131821510;
    public static int resourceId2131821613 = 2131821613;
    public static int resourceId2131821697 = 2131821697;
    public static int resourceId2131821793 = 2131821793;
    public static int resourceId2131821896 = 2131821896;
    public static int resourceId2131822073 = 2131822073;

    /**
     * The blank lines divide the fields into groups of thirteen or fourteen, but the values are
     * not in one overall order. Inside each group they rise, yet the first value of a later group
     * can be lower than the last value of an earlier one. Don't use position in the file as a sort
     * key or a range bound.
     */
    public static int resourceId2131820644 = 2131820644;
    public static int resourceId2131820766 = 2131820766;
    public static int resourceId2131820873 = 2131820873;
    public static int resourceId2131820925 = 2131820925;
    public static int resourceId2131820977 = 2131820977;
    public static int resourceId2131821039 = 2131821039;
    public static int resourceId2131821369 = 2131821369;
    public static int resourceId2131821511 = 2131821511;
    public static int resourceId2131821615 = 2131821615;
    public static int resourceId2131821699 = 2131821699;
    public static int resourceId2131821796 = 2131821796;
    public static int resourceId2131821897 = 2131821897;
    public static int resourceId2131822076 = 2131822076;

    public static int resourceId2131820645 = 2131820645;
    public static int resourceId2131820767 = 2131820767;
    public static int resourceId2131820874 = 2131820874;
    public static int resourceId2131820926 = 2131820926;
    public static int resourceId2131820978 = 2131820978;
    public static int resourceId2131821040 = 2131821040;
    public static int resourceId2131821370 = 2131821370;
    public static int resourceId2131821512 = 2131821512;
    public static int resourceId2131821616 = 2131821616;
    public static int resourceId2131821700 = 2131821700;
    public static int resourceId2131821797 = 2131821797;
    public static int resourceId2131821898 = 2131821898;
    public static int resourceId2131822077 = 2131822077;

    public static int resourceId2131820648 = 2131820648;
    public static int resourceId2131820768 = 2131820768;
    public static int resourceId2131820875 = 2131820875;
    public static int resourceId2131820927 = 2131820927;
    public static int resourceId2131820979 = 2131820979;
    public static int resourceId2131821041 = 2131821041;
    public static int resourceId2131821373 = 2131821373;
    public static int resourceId2131821514 = 2131821514;
    public static int resourceId2131821617 = 2131821617;
    public static int resourceId2131821701 = 2131821701;
    public static int resourceId2131821798 = 2131821798;
    public static int resourceId2131821899 = 2131821899;
    public static int resourceId2131822078 = 2131822078;

    public static int resourceId2131820649 = 2131820649;
    public static int resourceId2131820772 = 2131820772;
    public static int resourceId2131820876 = 2131820876;
    public static int resourceId2131820928 = 2131820928;
    public static int resourceId2131820980 = 2131820980;
    public static int resourceId2131821042 = 2131821042;
    public static int resourceId2131821374 = 2131821374;
    public static int resourceId2131821517 = 2131821517;
    public static int resourceId2131821619 = 2131821619;
    public static int resourceId2131821704 = 2131821704;
    public static int resourceId2131821802 = 2131821802;
    public static int resourceId2131821901 = 2131821901;
    public static int resourceId2131822080 = 2131822080;

    public static int resourceId2131820650 = 2131820650;
    public static int resourceId2131820773 = 2131820773;
    public static int resourceId2131820877 = 2131820877;
    public static int resourceId2131820929 = 2131820929;
    public static int resourceId2131820981 = 2131820981;
    public static int resourceId2131821043 = 2131821043;
    public static int resourceId2131821375 = 2131821375;
    public static int resourceId2131821518 = 2131821518;
    public static int resourceId2131821620 = 2131821620;
    public static int resourceId2131821705 = 2131821705;
    public static int resourceId2131821804 = 2131821804;
    public static int resourceId2131821929 = 2131821929;
    public static int resourceId2131822081 = 2131822081;

    public static int resourceId2131820651 = 2131820651;
    public static int resourceId2131820774 = 2131820774;
    public static int resourceId2131820878 = 2131820878;
    public static int resourceId2131820930 = 2131820930;
    public static int resourceId2131820982 = 2131820982;
    public static int resourceId2131821045 = 2131821045;
    public static int resourceId2131821376 = 2131821376;
    public static int resourceId2131821524 = 2131821524;
    public static int resourceId2131821621 = 2131821621;
    public static int resourceId2131821706 = 2131821706;
    public static int resourceId2131821805 = 2131821805;
    public static int resourceId2131821930 = 2131821930;
    public static int resourceId2131822082 = 2131822082;

    public static int resourceId2131820652 = 2131820652;
    public static int resourceId2131820777 = 2131820777;
    public static int resourceId2131820879 = 2131820879;
    public static int resourceId2131820931 = 2131820931;
    public static int resourceId2131820983 = 2131820983;
    public static int resourceId2131821046 = 2131821046;
    public static int resourceId2131821377 = 2131821377;
    public static int resourceId2131821525 = 2131821525;
    public static int resourceId2131821622 = 2131821622;
    public static int resourceId2131821707 = 2131821707;
    public static int resourceId2131821807 = 2131821807;
    public static int resourceId2131821938 = 2131821938;
    public static int resourceId2131822087 = 2131822087;

    public static int resourceId2131820654 = 2131820654;
    public static int resourceId2131820779 = 2131820779;
    public static int resourceId2131820880 = 2131820880;
    public static int resourceId2131820932 = 2131820932;
    public static int resourceId2131820984 = 2131820984;
    public static int resourceId2131821047 = 2131821047;
    public static int resourceId2131821378 = 2131821378;
    public static int resourceId2131821526 = 2131821526;
    public static int resourceId2131821623 = 2131821623;
    public static int resourceId2131821708 = 2131821708;
    public static int resourceId2131821808 = 2131821808;
    public static int resourceId2131821947 = 2131821947;
    public static int resourceId2131822088 = 2131822088;

    public static int resourceId2131820655 = 2131820655;
    public static int resourceId2131820784 = 2131820784;
    public static int resourceId2131820881 = 2131820881;
    public static int resourceId2131820933 = 2131820933;
    public static int resourceId2131820985 = 2131820985;
    public static int resourceId2131821048 = 2131821048;
    public static int resourceId2131821379 = 2131821379;
    public static int resourceId2131821536 = 2131821536;
    public static int resourceId2131821625 = 2131821625;
    public static int resourceId2131821709 = 2131821709;
    public static int resourceId2131821809 = 2131821809;
    public static int resourceId2131821948 = 2131821948;
    public static int resourceId2131822090 = 2131822090;

    public static int resourceId2131820656 = 2131820656;
    public static int resourceId2131820786 = 2131820786;
    public static int resourceId2131820882 = 2131820882;
    public static int resourceId2131820934 = 2131820934;
    public static int resourceId2131820986 = 2131820986;
    public static int resourceId2131821049 = 2131821049;
    public static int resourceId2131821380 = 2131821380;
    public static int resourceId2131821538 = 2131821538;
    public static int resourceId2131821628 = 2131821628;
    public static int resourceId2131821715 = 2131821715;
    public static int resourceId2131821821 = 2131821821;
    public static int resourceId2131821955 = 2131821955;
    public static int resourceId2131822091 = 2131822091;

    public static int resourceId2131820657 = 2131820657;
    public static int resourceId2131820788 = 2131820788;
    public static int resourceId2131820883 = 2131820883;
    public static int resourceId2131820935 = 2131820935;
    public static int resourceId2131820987 = 2131820987;
    public static int resourceId2131821050 = 2131821050;
    public static int resourceId2131821384 = 2131821384;
    public static int resourceId2131821540 = 2131821540;
    public static int resourceId2131821630 = 2131821630;
    public static int resourceId2131821716 = 2131821716;
    public static int resourceId2131821823 = 2131821823;
    public static int resourceId2131821956 = 2131821956;
    public static int resourceId2131822094 = 2131822094;

    public static int resourceId2131820658 = 2131820658;
    public static int resourceId2131820789 = 2131820789;
    public static int resourceId2131820884 = 2131820884;
    public static int resourceId2131820936 = 2131820936;
    public static int resourceId2131820988 = 2131820988;
    public static int resourceId2131821051 = 2131821051;
    public static int resourceId2131821390 = 2131821390;
    public static int resourceId2131821541 = 2131821541;
    public static int resourceId2131821631 = 2131821631;
    public static int resourceId2131821717 = 2131821717;
    public static int resourceId2131821826 = 2131821826;
    public static int resourceId2131821957 = 2131821957;
    public static int resourceId2131822095 = 2131822095;

    public static int resourceId2131820659 = 2131820659;
    public static int resourceId2131820790 = 2131820790;
    public static int resourceId2131820885 = 2131820885;
    public static int resourceId2131820937 = 2131820937;
    public static int resourceId2131820989 = 2131820989;
    public static int resourceId2131821052 = 2131821052;
    public static int resourceId2131821391 = 2131821391;
    public static int resourceId2131821542 = 2131821542;
    public static int resourceId2131821632 = 2131821632;
    public static int resourceId2131821719 = 2131821719;
    public static int resourceId2131821828 = 2131821828;
    public static int resourceId2131821958 = 2131821958;
    public static int resourceId2131822099 = 2131822099;

    public static int resourceId2131820667 = 2131820667;
    public static int resourceId2131820791 = 2131820791;
    public static int resourceId2131820886 = 2131820886;
    public static int resourceId2131820938 = 2131820938;
    public static int resourceId2131820990 = 2131820990;
    public static int resourceId2131821054 = 2131821054;
    public static int resourceId2131821392 = 2131821392;
    public static int resourceId2131821545 = 2131821545;
    public static int resourceId2131821633 = 2131821633;
    public static int resourceId2131821720 = 2131821720;
    public static int resourceId2131821829 = 2131821829;
    public static int resourceId2131821959 = 2131821959;
    public static int resourceId2131822100 = 2131822100;

    public static int resourceId2131820668 = 2131820668;
    public static int resourceId2131820794 = 2131820794;
    public static int resourceId2131820887 = 2131820887;
    public static int resourceId2131820939 = 2131820939;
    public static int resourceId2131820991 = 2131820991;
    public static int resourceId2131821055 = 2131821055;
    public static int resourceId2131821393 = 2131821393;
    public static int resourceId2131821546 = 2131821546;
    public static int resourceId2131821636 = 2131821636;
    public static int resourceId2131821722 = 2131821722;
    public static int resourceId2131821830 = 2131821830;
    public static int resourceId2131821960 = 2131821960;
    public static int resourceId2131822110 = 2131822110;

    public static int resourceId2131820669 = 2131820669;
    public static int resourceId2131820795 = 2131820795;
    public static int resourceId2131820888 = 2131820888;
    public static int resourceId2131820940 = 2131820940;
    public static int resourceId2131820992 = 2131820992;
    public static int resourceId2131821267 = 2131821267;
    public static int resourceId2131821394 = 2131821394;
    public static int resourceId2131821548 = 2131821548;
    public static int resourceId2131821637 = 2131821637;
    public static int resourceId2131821726 = 2131821726;
    public static int resourceId2131821831 = 2131821831;
    public static int resourceId2131821961 = 2131821961;
    public static int resourceId2131822112 = 2131822112;

    public static int resourceId2131820671 = 2131820671;
    public static int resourceId2131820805 = 2131820805;
    public static int resourceId2131820889 = 2131820889;
    public static int resourceId2131820941 = 2131820941;
    public static int resourceId2131820993 = 2131820993;
    public static int resourceId2131821295 = 2131821295;
    public static int resourceId2131821395 = 2131821395;
    public static int resourceId2131821550 = 2131821550;
    public static int resourceId2131821640 = 2131821640;
    public static int resourceId2131821727 = 2131821727;
    public static int resourceId2131821832 = 2131821832;
    public static int resourceId2131821964 = 2131821964;
    public static int resourceId2131822113 = 2131822113;

    public static int resourceId2131820672 = 2131820672;
    public static int resourceId2131820806 = 2131820806;
    public static int resourceId2131820890 = 2131820890;
    public static int resourceId2131820942 = 2131820942;
    public static int resourceId2131820994 = 2131820994;
    public static int resourceId2131821296 = 2131821296;
    public static int resourceId2131821400 = 2131821400;
    public static int resourceId2131821552 = 2131821552;
    public static int resourceId2131821642 = 2131821642;
    public static int resourceId2131821728 = 2131821728;
    public static int resourceId2131821833 = 2131821833;
    public static int resourceId2131821965 = 2131821965;
    public static int resourceId2131822114 = 2131822114;

    public static int resourceId2131820673 = 2131820673;
    public static int resourceId2131820820 = 2131820820;
    public static int resourceId2131820891 = 2131820891;
    public static int resourceId2131820943 = 2131820943;
    public static int resourceId2131820995 = 2131820995;
    public static int resourceId2131821297 = 2131821297;
    public static int resourceId2131821403 = 2131821403;
    public static int resourceId2131821553 = 2131821553;
    public static int resourceId2131821644 = 2131821644;
    public static int resourceId2131821731 = 2131821731;
    public static int resourceId2131821834 = 2131821834;
    public static int resourceId2131821966 = 2131821966;
    public static int resourceId2131822115 = 2131822115;

    public static int resourceId2131820674 = 2131820674;
    public static int resourceId2131820821 = 2131820821;
    public static int resourceId2131820892 = 2131820892;
    public static int resourceId2131820944 = 2131820944;
    public static int resourceId2131820996 = 2131820996;
    public static int resourceId2131821298 = 2131821298;
    public static int resourceId2131821404 = 2131821404;
    public static int resourceId2131821555 = 2131821555;
    public static int resourceId2131821645 = 2131821645;
    public static int resourceId2131821735 = 2131821735;
    public static int resourceId2131821835 = 2131821835;
    public static int resourceId2131821973 = 2131821973;
    public static int resourceId2131822116 = 2131822116;

    public static int resourceId2131820675 = 2131820675;
    public static int resourceId2131820824 = 2131820824;
    public static int resourceId2131820893 = 2131820893;
    public static int resourceId2131820945 = 2131820945;
    public static int resourceId2131820997 = 2131820997;
    public static int resourceId2131821299 = 2131821299;
    public static int resourceId2131821407 = 2131821407;
    public static int resourceId2131821556 = 2131821556;
    public static int resourceId2131821646 = 2131821646;
    public static int resourceId2131821741 = 2131821741;
    public static int resourceId2131821836 = 2131821836;
    public static int resourceId2131821974 = 2131821974;
    public static int resourceId2131822117 = 2131822117;

    public static int resourceId2131820681 = 2131820681;
    public static int resourceId2131820825 = 2131820825;
    public static int resourceId2131820894 = 2131820894;
    public static int resourceId2131820946 = 2131820946;
    public static int resourceId2131820998 = 2131820998;
    public static int resourceId2131821300 = 2131821300;
    public static int resourceId2131821409 = 2131821409;
    public static int resourceId2131821557 = 2131821557;
    public static int resourceId2131821648 = 2131821648;
    public static int resourceId2131821742 = 2131821742;
    public static int resourceId2131821837 = 2131821837;
    public static int resourceId2131821975 = 2131821975;
    public static int resourceId2131822119 = 2131822119;

    public static int resourceId2131820692 = 2131820692;
    public static int resourceId2131820827 = 2131820827;
    public static int resourceId2131820895 = 2131820895;
    public static int resourceId2131820947 = 2131820947;
    public static int resourceId2131820999 = 2131820999;
    public static int resourceId2131821301 = 2131821301;
    public static int resourceId2131821412 = 2131821412;
    public static int resourceId2131821558 = 2131821558;
    public static int resourceId2131821650 = 2131821650;
    public static int resourceId2131821744 = 2131821744;
    public static int resourceId2131821838 = 2131821838;
    public static int resourceId2131821976 = 2131821976;
    public static int resourceId2131822123 = 2131822123;

    public static int resourceId2131820693 = 2131820693;
    public static int resourceId2131820828 = 2131820828;
    public static int resourceId2131820896 = 2131820896;
    public static int resourceId2131820948 = 2131820948;
    public static int resourceId2131821000 = 2131821000;
    public static int resourceId2131821302 = 2131821302;
    public static int resourceId2131821413 = 2131821413;
    public static int resourceId2131821560 = 2131821560;
    public static int resourceId2131821651 = 2131821651;
    public static int resourceId2131821746 = 2131821746;
    public static int resourceId2131821840 = 2131821840;
    public static int resourceId2131821977 = 2131821977;
    public static int resourceId2131822125 = 2131822125;

    public static int resourceId2131820694 = 2131820694;
    public static int resourceId2131820829 = 2131820829;
    public static int resourceId2131820897 = 2131820897;
    public static int resourceId2131820949 = 2131820949;
    public static int resourceId2131821001 = 2131821001;
    public static int resourceId2131821303 = 2131821303;
    public static int resourceId2131821430 = 2131821430;
    public static int resourceId2131821562 = 2131821562;
    public static int resourceId2131821654 = 2131821654;
    public static int resourceId2131821747 = 2131821747;
    public static int resourceId2131821841 = 2131821841;
    public static int resourceId2131821979 = 2131821979;
    public static int resourceId2131822126 = 2131822126;

    /**
     * From this group on, most groups have fourteen fields instead of thirteen. The extra field
     * always comes first and has the lowest value in its group, for example 2131820571 here. This
     * group's first value is below every value in the earlier groups, which shows the file order
     * is not numeric.
     */
    public static int resourceId2131820571 = 2131820571;
    public static int resourceId2131820695 = 2131820695;
    public static int resourceId2131820831 = 2131820831;
    public static int resourceId2131820898 = 2131820898;
    public static int resourceId2131820950 = 2131820950;
    public static int resourceId2131821002 = 2131821002;
    public static int resourceId2131821304 = 2131821304;
    public static int resourceId2131821432 = 2131821432;
    public static int resourceId2131821563 = 2131821563;
    public static int resourceId2131821656 = 2131821656;
    public static int resourceId2131821748 = 2131821748;
    public static int resourceId2131821842 = 2131821842;
    public static int resourceId2131821987 = 2131821987;
    public static int resourceId2131822127 = 2131822127;

    public static int resourceId2131820572 = 2131820572;
    public static int resourceId2131820696 = 2131820696;
    public static int resourceId2131820835 = 2131820835;
    public static int resourceId2131820899 = 2131820899;
    public static int resourceId2131820951 = 2131820951;
    public static int resourceId2131821003 = 2131821003;
    public static int resourceId2131821305 = 2131821305;
    public static int resourceId2131821436 = 2131821436;
    public static int resourceId2131821564 = 2131821564;
    public static int resourceId2131821658 = 2131821658;
    public static int resourceId2131821750 = 2131821750;
    public static int resourceId2131821843 = 2131821843;
    public static int resourceId2131821994 = 2131821994;
    public static int resourceId2131822128 = 2131822128;

    public static int resourceId2131820575 = 2131820575;
    public static int resourceId2131820697 = 2131820697;
    public static int resourceId2131820836 = 2131820836;
    public static int resourceId2131820900 = 2131820900;
    public static int resourceId2131820952 = 2131820952;
    public static int resourceId2131821004 = 2131821004;
    public static int resourceId2131821308 = 2131821308;
    public static int resourceId2131821437 = 2131821437;
    public static int resourceId2131821573 = 2131821573;
    public static int resourceId2131821659 = 2131821659;
    public static int resourceId2131821751 = 2131821751;
    public static int resourceId2131821844 = 2131821844;
    public static int resourceId2131822000 = 2131822000;
    public static int resourceId2131822129 = 2131822129;

    public static int resourceId2131820576 = 2131820576;
    public static int resourceId2131820698 = 2131820698;
    public static int resourceId2131820837 = 2131820837;
    public static int resourceId2131820901 = 2131820901;
    public static int resourceId2131820953 = 2131820953;
    public static int resourceId2131821005 = 2131821005;
    public static int resourceId2131821309 = 2131821309;
    public static int resourceId2131821438 = 2131821438;
    public static int resourceId2131821574 = 2131821574;
    public static int resourceId2131821660 = 2131821660;
    public static int resourceId2131821754 = 2131821754;
    public static int resourceId2131821845 = 2131821845;
    public static int resourceId2131822003 = 2131822003;
    public static int resourceId2131822131 = 2131822131;

    public static int resourceId2131820577 = 2131820577;
    public static int resourceId2131820704 = 2131820704;
    public static int resourceId2131820838 = 2131820838;
    public static int resourceId2131820902 = 2131820902;
    public static int resourceId2131820954 = 2131820954;
    public static int resourceId2131821006 = 2131821006;
    public static int resourceId2131821312 = 2131821312;
    public static int resourceId2131821441 = 2131821441;
    public static int resourceId2131821575 = 2131821575;
    public static int resourceId2131821662 = 2131821662;
    public static int resourceId2131821755 = 2131821755;
    public static int resourceId2131821848 = 2131821848;
    public static int resourceId2131822004 = 2131822004;
    public static int resourceId2131822133 = 2131822133;

    public static int resourceId2131820580 = 2131820580;
    public static int resourceId2131820705 = 2131820705;
    public static int resourceId2131820840 = 2131820840;
    public static int resourceId2131820903 = 2131820903;
    public static int resourceId2131820955 = 2131820955;
    public static int resourceId2131821007 = 2131821007;
    public static int resourceId2131821317 = 2131821317;
    public static int resourceId2131821444 = 2131821444;
    public static int resourceId2131821577 = 2131821577;
    public static int resourceId2131821663 = 2131821663;
    public static int resourceId2131821766 = 2131821766;
    public static int resourceId2131821850 = 2131821850;
    public static int resourceId2131822005 = 2131822005;
    public static int resourceId2131822134 = 2131822134;

    public static int resourceId2131820611 = 2131820611;
    public static int resourceId2131820706 = 2131820706;
    public static int resourceId2131820841 = 2131820841;
    public static int resourceId2131820904 = 2131820904;
    public static int resourceId2131820956 = 2131820956;
    public static int resourceId2131821008 = 2131821008;
    public static int resourceId2131821320 = 2131821320;
    public static int resourceId2131821446 = 2131821446;
    public static int resourceId2131821578 = 2131821578;
    public static int resourceId2131821664 = 2131821664;
    public static int resourceId2131821767 = 2131821767;
    public static int resourceId2131821853 = 2131821853;
    public static int resourceId2131822008 = 2131822008;
    public static int resourceId2131822135 = 2131822135;

    public static int resourceId2131820614 = 2131820614;
    public static int resourceId2131820707 = 2131820707;
    public static int resourceId2131820842 = 2131820842;
    public static int resourceId2131820905 = 2131820905;
    public static int resourceId2131820957 = 2131820957;
    public static int resourceId2131821009 = 2131821009;
    public static int resourceId2131821322 = 2131821322;
    public static int resourceId2131821448 = 2131821448;
    public static int resourceId2131821579 = 2131821579;
    public static int resourceId2131821665 = 2131821665;
    public static int resourceId2131821768 = 2131821768;
    public static int resourceId2131821856 = 2131821856;
    public static int resourceId2131822036 = 2131822036;
    public static int resourceId2131822136 = 2131822136;

    public static int resourceId2131820615 = 2131820615;
    public static int resourceId2131820708 = 2131820708;
    public static int resourceId2131820843 = 2131820843;
    public static int resourceId2131820906 = 2131820906;
    public static int resourceId2131820958 = 2131820958;
    public static int resourceId2131821010 = 2131821010;
    public static int resourceId2131821325 = 2131821325;
    public static int resourceId2131821449 = 2131821449;
    public static int resourceId2131821580 = 2131821580;
    public static int resourceId2131821667 = 2131821667;
    public static int resourceId2131821769 = 2131821769;
    public static int resourceId2131821865 = 2131821865;
    public static int resourceId2131822042 = 2131822042;
    public static int resourceId2131822137 = 2131822137;

    public static int resourceId2131820616 = 2131820616;
    public static int resourceId2131820709 = 2131820709;
    public static int resourceId2131820844 = 2131820844;
    public static int resourceId2131820907 = 2131820907;
    public static int resourceId2131820959 = 2131820959;
    public static int resourceId2131821011 = 2131821011;
    public static int resourceId2131821326 = 2131821326;
    public static int resourceId2131821450 = 2131821450;
    public static int resourceId2131821581 = 2131821581;
    public static int resourceId2131821670 = 2131821670;
    public static int resourceId2131821770 = 2131821770;
    public static int resourceId2131821866 = 2131821866;
    public static int resourceId2131822043 = 2131822043;
    public static int resourceId2131822138 = 2131822138;

    public static int resourceId2131820617 = 2131820617;
    public static int resourceId2131820710 = 2131820710;
    public static int resourceId2131820845 = 2131820845;
    public static int resourceId2131820908 = 2131820908;
    public static int resourceId2131820960 = 2131820960;
    public static int resourceId2131821012 = 2131821012;
    public static int resourceId2131821327 = 2131821327;
    public static int resourceId2131821451 = 2131821451;
    public static int resourceId2131821582 = 2131821582;
    public static int resourceId2131821671 = 2131821671;
    public static int resourceId2131821771 = 2131821771;
    public static int resourceId2131821867 = 2131821867;
    public static int resourceId2131822044 = 2131822044;
    public static int resourceId2131822139 = 2131822139;

    public static int resourceId2131820619 = 2131820619;
    public static int resourceId2131820712 = 2131820712;
    public static int resourceId2131820853 = 2131820853;
    public static int resourceId2131820909 = 2131820909;
    public static int resourceId2131820961 = 2131820961;
    public static int resourceId2131821013 = 2131821013;
    public static int resourceId2131821329 = 2131821329;
    public static int resourceId2131821452 = 2131821452;
    public static int resourceId2131821588 = 2131821588;
    public static int resourceId2131821672 = 2131821672;
    public static int resourceId2131821772 = 2131821772;
    public static int resourceId2131821868 = 2131821868;
    public static int resourceId2131822047 = 2131822047;
    public static int resourceId2131822144 = 2131822144;

    public static int resourceId2131820621 = 2131820621;
    public static int resourceId2131820713 = 2131820713;
    public static int resourceId2131820854 = 2131820854;
    public static int resourceId2131820910 = 2131820910;
    public static int resourceId2131820962 = 2131820962;
    public static int resourceId2131821014 = 2131821014;
    public static int resourceId2131821330 = 2131821330;
    public static int resourceId2131821453 = 2131821453;
    public static int resourceId2131821589 = 2131821589;
    public static int resourceId2131821673 = 2131821673;
    public static int resourceId2131821773 = 2131821773;
    public static int resourceId2131821869 = 2131821869;
    public static int resourceId2131822049 = 2131822049;
    public static int resourceId2131822145 = 2131822145;

    public static int resourceId2131820622 = 2131820622;
    public static int resourceId2131820746 = 2131820746;
    public static int resourceId2131820855 = 2131820855;
    public static int resourceId2131820911 = 2131820911;
    public static int resourceId2131820963 = 2131820963;
    public static int resourceId2131821015 = 2131821015;
    public static int resourceId2131821331 = 2131821331;
    public static int resourceId2131821454 = 2131821454;
    public static int resourceId2131821592 = 2131821592;
    public static int resourceId2131821674 = 2131821674;
    public static int resourceId2131821775 = 2131821775;
    public static int resourceId2131821870 = 2131821870;
    public static int resourceId2131822051 = 2131822051;
    public static int resourceId2131822148 = 2131822148;

    public static int resourceId2131820623 = 2131820623;
    public static int resourceId2131820748 = 2131820748;
    public static int resourceId2131820856 = 2131820856;
    public static int resourceId2131820912 = 2131820912;
    public static int resourceId2131820964 = 2131820964;
    public static int resourceId2131821016 = 2131821016;
    public static int resourceId2131821332 = 2131821332;
    public static int resourceId2131821455 = 2131821455;
    public static int resourceId2131821594 = 2131821594;
    public static int resourceId2131821675 = 2131821675;
    public static int resourceId2131821776 = 2131821776;
    public static int resourceId2131821873 = 2131821873;
    public static int resourceId2131822052 = 2131822052;
    public static int resourceId2131822149 = 2131822149;

    public static int resourceId2131820624 = 2131820624;
    public static int resourceId2131820749 = 2131820749;
    public static int resourceId2131820857 = 2131820857;
    public static int resourceId2131820913 = 2131820913;
    public static int resourceId2131820965 = 2131820965;
    public static int resourceId2131821017 = 2131821017;
    public static int resourceId2131821333 = 2131821333;
    public static int resourceId2131821456 = 2131821456;
    public static int resourceId2131821595 = 2131821595;
    public static int resourceId2131821676 = 2131821676;
    public static int resourceId2131821777 = 2131821777;
    public static int resourceId2131821875 = 2131821875;
    public static int resourceId2131822054 = 2131822054;
    public static int resourceId2131822151 = 2131822151;

    public static int resourceId2131820625 = 2131820625;
    public static int resourceId2131820751 = 2131820751;
    public static int resourceId2131820858 = 2131820858;
    public static int resourceId2131820914 = 2131820914;
    public static int resourceId2131820966 = 2131820966;
    public static int resourceId2131821018 = 2131821018;
    public static int resourceId2131821334 = 2131821334;
    public static int resourceId2131821492 = 2131821492;
    public static int resourceId2131821596 = 2131821596;
    public static int resourceId2131821677 = 2131821677;
    public static int resourceId2131821778 = 2131821778;
    public static int resourceId2131821878 = 2131821878;
    public static int resourceId2131822056 = 2131822056;
    public static int resourceId2131822152 = 2131822152;

    public static int resourceId2131820626 = 2131820626;
    public static int resourceId2131820752 = 2131820752;
    public static int resourceId2131820860 = 2131820860;
    public static int resourceId2131820915 = 2131820915;
    public static int resourceId2131820967 = 2131820967;
    public static int resourceId2131821019 = 2131821019;
    public static int resourceId2131821336 = 2131821336;
    public static int resourceId2131821493 = 2131821493;
    public static int resourceId2131821599 = 2131821599;
    public static int resourceId2131821679 = 2131821679;
    public static int resourceId2131821779 = 2131821779;
    public static int resourceId2131821881 = 2131821881;
    public static int resourceId2131822061 = 2131822061;
    public static int resourceId2131822155 = 2131822155;

    /**
     * From this group to the end, groups go back to thirteen fields. Code that assumes a fixed
     * number of fields per group would be off by one here.
     */
    public static int resourceId2131820627 = 2131820627;
    public static int resourceId2131820753 = 2131820753;
    public static int resourceId2131820862 = 2131820862;
    public static int resourceId2131820916 = 2131820916;
    public static int resourceId2131820968 = 2131820968;
    public static int resourceId2131821020 = 2131821020;
    public static int resourceId2131821337 = 2131821337;
    public static int resourceId2131821495 = 2131821495;
    public static int resourceId2131821600 = 2131821600;
    public static int resourceId2131821680 = 2131821680;
    public static int resourceId2131821782 = 2131821782;
    public static int resourceId2131821883 = 2131821883;
    public static int resourceId2131822062 = 2131822062;

    public static int resourceId2131820628 = 2131820628;
    public static int resourceId2131820754 = 2131820754;
    public static int resourceId2131820864 = 2131820864;
    public static int resourceId2131820917 = 2131820917;
    public static int resourceId2131820969 = 2131820969;
    public static int resourceId2131821021 = 2131821021;
    public static int resourceId2131821338 = 2131821338;
    public static int resourceId2131821500 = 2131821500;
    public static int resourceId2131821601 = 2131821601;
    public static int resourceId2131821682 = 2131821682;
    public static int resourceId2131821783 = 2131821783;
    public static int resourceId2131821884 = 2131821884;
    public static int resourceId2131822063 = 2131822063;

    public static int resourceId2131820629 = 2131820629;
    public static int resourceId2131820755 = 2131820755;
    public static int resourceId2131820866 = 2131820866;
    public static int resourceId2131820918 = 2131820918;
    public static int resourceId2131820970 = 2131820970;
    public static int resourceId2131821022 = 2131821022;
    public static int resourceId2131821339 = 2131821339;
    public static int resourceId2131821501 = 2131821501;
    public static int resourceId2131821602 = 2131821602;
    public static int resourceId2131821683 = 2131821683;
    public static int resourceId2131821784 = 2131821784;
    public static int resourceId2131821888 = 2131821888;
    public static int resourceId2131822064 = 2131822064;

    public static int resourceId2131820631 = 2131820631;
    public static int resourceId2131820756 = 2131820756;
    public static int resourceId2131820867 = 2131820867;
    public static int resourceId2131820919 = 2131820919;
    public static int resourceId2131820971 = 2131820971;
    public static int resourceId2131821023 = 2131821023;
    public static int resourceId2131821341 = 2131821341;
    public static int resourceId2131821503 = 2131821503;
    public static int resourceId2131821603 = 2131821603;
    public static int resourceId2131821687 = 2131821687;
    public static int resourceId2131821785 = 2131821785;
    public static int resourceId2131821889 = 2131821889;
    public static int resourceId2131822065 = 2131822065;

    public static int resourceId2131820632 = 2131820632;
    public static int resourceId2131820757 = 2131820757;
    public static int resourceId2131820868 = 2131820868;
    public static int resourceId2131820920 = 2131820920;
    public static int resourceId2131820972 = 2131820972;
    public static int resourceId2131821024 = 2131821024;
    public static int resourceId2131821342 = 2131821342;
    public static int resourceId2131821504 = 2131821504;
    public static int resourceId2131821605 = 2131821605;
    public static int resourceId2131821688 = 2131821688;
    public static int resourceId2131821787 = 2131821787;
    public static int resourceId2131821891 = 2131821891;
    public static int resourceId2131822067 = 2131822067;

    public static int resourceId2131820639 = 2131820639;
    public static int resourceId2131820760 = 2131820760;
    public static int resourceId2131820869 = 2131820869;
    public static int resourceId2131820921 = 2131820921;
    public static int resourceId2131820973 = 2131820973;
    public static int resourceId2131821025 = 2131821025;
    public static int resourceId2131821343 = 2131821343;
    public static int resourceId2131821506 = 2131821506;
    public static int resourceId2131821608 = 2131821608;
    public static int resourceId2131821690 = 2131821690;
    public static int resourceId2131821788 = 2131821788;
    public static int resourceId2131821893 = 2131821893;
    public static int resourceId2131822068 = 2131822068;

    public static int resourceId2131820640 = 2131820640;
    public static int resourceId2131820761 = 2131820761;
    public static int resourceId2131820870 = 2131820870;
    public static int resourceId2131820922 = 2131820922;
    public static int resourceId2131820974 = 2131820974;
    public static int resourceId2131821026 = 2131821026;
    public static int resourceId2131821344 = 2131821344;
    public static int resourceId2131821507 = 2131821507;
    public static int resourceId2131821611 = 2131821611;
    public static int resourceId2131821693 = 2131821693;
    public static int resourceId2131821789 = 2131821789;
    public static int resourceId2131821894 = 2131821894;
    public static int resourceId2131822070 = 2131822070;

    public static int resourceId2131820641 = 2131820641;
    public static int resourceId2131820764 = 2131820764;
    public static int resourceId2131820871 = 2131820871;
    public static int resourceId2131820923 = 2131820923;
    public static int resourceId2131820975 = 2131820975;
    public static int resourceId2131821035 = 2131821035;
    public static int resourceId2131821345 = 2131821345;
    public static int resourceId2131821508 = 2131821508;
    public static int resourceId2131821612 = 2131821612;
    public static int resourceId2131821696 = 2131821696;
    public static int resourceId2131821792 = 2131821792;
    public static int resourceId2131821895 = 2131821895;
    /**
     * The largest value in the class is 2131822155, which leaves 2147483647 - 2131822155 =
     * 15661492 below Integer.MAX_VALUE. Adding offsets or summing two of these ids in int
     * arithmetic can overflow to a negative number, so use long for any arithmetic on them.
     */
    public static int resourceId2131822071 = 2131822071;
}
