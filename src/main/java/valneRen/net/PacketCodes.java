/*
 * Holds the table of 16-bit message codes for the networking package, plus three helpers that turn
 * a small payload into a byte array through the scripting DataStore output named "data". Each code
 * is a compile-time short constant whose name repeats its decimal value, with a NEG prefix for
 * negative values, so callers use a code by name and the compiler copies the number into their
 * class. Each helper opens the "data" output, writes its fields in a fixed order, takes the bytes,
 * and then closes the output before returning the array. The class does not pair any code with any
 * payload; the caller picks both.
 */
package valneRen.net;

import scriptAPI.api.DataStore;
import valneRen.GameConfig;

/**
 * Used only through static members. It keeps no state of its own: every field is a final constant,
 * and the helpers keep their working buffer inside DataStore under the name "data".
 */
public class PacketCodes {

    /**
     * Each initializer is an int literal cast to short. Every literal in this table lies within
     * -32768..32767, so the cast never changes a value. Because these fields are static final with
     * constant initializers, javac copies each value into every class that uses it. A changed
     * value therefore reaches other classes only after they are recompiled, and the name, which
     * spells out the value, should be changed along with it.
     */
    public static final short CODE_4096 = (short) 4096;
    public static final short CODE_4097 = (short) 4097;
    public static final short CODE_4098 = (short) 4098;
    public static final short CODE_4099 = (short) 4099;
    public static final short CODE_4100 = (short) 4100;
    public static final short CODE_4101 = (short) 4101;
    public static final short CODE_4102 = (short) 4102;
    public static final short CODE_4103 = (short) 4103;
    /**
     * Some values in this run have no constant, for example 4105, 4108, 4110 and 4111. A value
     * with no constant simply has no name in this class, so code that needs it must declare it
     * first.
     */
    public static final short CODE_4104 = (short) 4104;
    public static final short CODE_4106 = (short) 4106;
    public static final short CODE_4107 = (short) 4107;
    public static final short CODE_4109 = (short) 4109;
    /**
     * From 4112 upward the run advances mostly in steps of two, but some odd values, such as 4131
     * and 4133, sit between the even ones. The step size is not a rule a caller can count on when
     * computing a neighbouring code.
     */
    public static final short CODE_4112 = (short) 4112;
    public static final short CODE_4114 = (short) 4114;
    public static final short CODE_4116 = (short) 4116;
    public static final short CODE_4118 = (short) 4118;
    public static final short CODE_4120 = (short) 4120;
    public static final short CODE_4128 = (short) 4128;
    public static final short CODE_4130 = (short) 4130;
    public static final short CODE_4131 = (short) 4131;
    public static final short CODE_4132 = (short) 4132;
    public static final short CODE_4133 = (short) 4133;
    /**
     * 4352 begins the next cluster. Clusters start at values such as 4096, 4352, 4608, 4864, 5120
     * and 5376, and each one then climbs irregularly, so no value here can be derived
     * arithmetically from another.
     */
    public static final short CODE_4352 = (short) 4352;
    public static final short CODE_4353 = (short) 4353;
    public static final short CODE_4354 = (short) 4354;
    public static final short CODE_4355 = (short) 4355;
    public static final short CODE_4356 = (short) 4356;
    public static final short CODE_4368 = (short) 4368;
    public static final short CODE_4370 = (short) 4370;
    public static final short CODE_4371 = (short) 4371;
    public static final short CODE_4372 = (short) 4372;
    public static final short CODE_4374 = (short) 4374;
    public static final short CODE_4376 = (short) 4376;
    public static final short CODE_4378 = (short) 4378;
    public static final short CODE_4381 = (short) 4381;
    public static final short CODE_4383 = (short) 4383;
    public static final short CODE_4384 = (short) 4384;
    public static final short CODE_4386 = (short) 4386;
    public static final short CODE_4388 = (short) 4388;
    public static final short CODE_4390 = (short) 4390;
    public static final short CODE_4400 = (short) 4400;
    public static final short CODE_4402 = (short) 4402;
    public static final short CODE_4404 = (short) 4404;
    public static final short CODE_4406 = (short) 4406;
    public static final short CODE_4416 = (short) 4416;
    public static final short CODE_4418 = (short) 4418;
    public static final short CODE_4420 = (short) 4420;
    public static final short CODE_4422 = (short) 4422;
    public static final short CODE_4424 = (short) 4424;
    public static final short CODE_4427 = (short) 4427;
    public static final short CODE_4429 = (short) 4429;
    public static final short CODE_4432 = (short) 4432;
    public static final short CODE_4434 = (short) 4434;
    public static final short CODE_4448 = (short) 4448;
    public static final short CODE_4464 = (short) 4464;
    public static final short CODE_4466 = (short) 4466;
    public static final short CODE_4468 = (short) 4468;
    public static final short CODE_4470 = (short) 4470;
    public static final short CODE_4480 = (short) 4480;
    public static final short CODE_4482 = (short) 4482;
    public static final short CODE_4484 = (short) 4484;
    public static final short CODE_4486 = (short) 4486;
    public static final short CODE_4488 = (short) 4488;
    public static final short CODE_4490 = (short) 4490;
    public static final short CODE_4491 = (short) 4491;
    /**
     * CODE_4498 is declared before CODE_4496. For constant fields the position in the file affects
     * neither the value nor initialization order, because constant expressions are resolved at
     * compile time. It does mean the file is not sorted, so finding a code by value needs a search
     * of the whole class rather than a scan to the expected position.
     */
    public static final short CODE_4498 = (short) 4498;
    public static final short CODE_4496 = (short) 4496;
    /**
     * 4608 starts the largest positive cluster, which runs to 4728. Among its values, 4649 to 4653
     * and 4655 to 4660 are consecutive.
     */
    public static final short CODE_4608 = (short) 4608;
    public static final short CODE_4610 = (short) 4610;
    public static final short CODE_4612 = (short) 4612;
    public static final short CODE_4614 = (short) 4614;
    public static final short CODE_4616 = (short) 4616;
    public static final short CODE_4619 = (short) 4619;
    public static final short CODE_4621 = (short) 4621;
    public static final short CODE_4623 = (short) 4623;
    public static final short CODE_4624 = (short) 4624;
    public static final short CODE_4626 = (short) 4626;
    public static final short CODE_4627 = (short) 4627;
    public static final short CODE_4628 = (short) 4628;
    public static final short CODE_4629 = (short) 4629;
    public static final short CODE_4630 = (short) 4630;
    public static final short CODE_4632 = (short) 4632;
    public static final short CODE_4635 = (short) 4635;
    public static final short CODE_4637 = (short) 4637;
    public static final short CODE_4639 = (short) 4639;
    public static final short CODE_4640 = (short) 4640;
    public static final short CODE_4642 = (short) 4642;
    public static final short CODE_4643 = (short) 4643;
    public static final short CODE_4644 = (short) 4644;
    public static final short CODE_4645 = (short) 4645;
    public static final short CODE_4646 = (short) 4646;
    public static final short CODE_4648 = (short) 4648;
    public static final short CODE_4649 = (short) 4649;
    public static final short CODE_4650 = (short) 4650;
    public static final short CODE_4651 = (short) 4651;
    public static final short CODE_4652 = (short) 4652;
    public static final short CODE_4653 = (short) 4653;
    public static final short CODE_4655 = (short) 4655;
    public static final short CODE_4656 = (short) 4656;
    public static final short CODE_4657 = (short) 4657;
    public static final short CODE_4658 = (short) 4658;
    public static final short CODE_4659 = (short) 4659;
    public static final short CODE_4660 = (short) 4660;
    public static final short CODE_4662 = (short) 4662;
    public static final short CODE_4664 = (short) 4664;
    public static final short CODE_4667 = (short) 4667;
    public static final short CODE_4669 = (short) 4669;
    public static final short CODE_4671 = (short) 4671;
    public static final short CODE_4672 = (short) 4672;
    public static final short CODE_4674 = (short) 4674;
    public static final short CODE_4676 = (short) 4676;
    public static final short CODE_4677 = (short) 4677;
    public static final short CODE_4678 = (short) 4678;
    public static final short CODE_4680 = (short) 4680;
    public static final short CODE_4682 = (short) 4682;
    public static final short CODE_4683 = (short) 4683;
    public static final short CODE_4684 = (short) 4684;
    public static final short CODE_4688 = (short) 4688;
    public static final short CODE_4690 = (short) 4690;
    public static final short CODE_4692 = (short) 4692;
    public static final short CODE_4704 = (short) 4704;
    public static final short CODE_4706 = (short) 4706;
    /**
     * The even run 4720 to 4728 comes first, and the odd values 4721, 4723 and 4725 follow it. A
     * reader looking for 4721 next to 4720 will not find it there.
     */
    public static final short CODE_4720 = (short) 4720;
    public static final short CODE_4722 = (short) 4722;
    public static final short CODE_4724 = (short) 4724;
    public static final short CODE_4726 = (short) 4726;
    public static final short CODE_4728 = (short) 4728;
    public static final short CODE_4721 = (short) 4721;
    public static final short CODE_4723 = (short) 4723;
    public static final short CODE_4725 = (short) 4725;
    /**
     * 4864 begins another cluster that climbs to 4934. Declaring the same name twice anywhere in
     * the class is a compile error, so every value appears at most once.
     */
    public static final short CODE_4864 = (short) 4864;
    public static final short CODE_4866 = (short) 4866;
    public static final short CODE_4868 = (short) 4868;
    public static final short CODE_4869 = (short) 4869;
    public static final short CODE_4870 = (short) 4870;
    public static final short CODE_4872 = (short) 4872;
    public static final short CODE_4875 = (short) 4875;
    public static final short CODE_4877 = (short) 4877;
    public static final short CODE_4879 = (short) 4879;
    public static final short CODE_4880 = (short) 4880;
    public static final short CODE_4882 = (short) 4882;
    public static final short CODE_4884 = (short) 4884;
    public static final short CODE_4886 = (short) 4886;
    public static final short CODE_4888 = (short) 4888;
    public static final short CODE_4891 = (short) 4891;
    public static final short CODE_4892 = (short) 4892;
    public static final short CODE_4896 = (short) 4896;
    public static final short CODE_4898 = (short) 4898;
    public static final short CODE_4900 = (short) 4900;
    public static final short CODE_4902 = (short) 4902;
    public static final short CODE_4907 = (short) 4907;
    public static final short CODE_4909 = (short) 4909;
    public static final short CODE_4912 = (short) 4912;
    public static final short CODE_4914 = (short) 4914;
    public static final short CODE_4916 = (short) 4916;
    public static final short CODE_4917 = (short) 4917;
    public static final short CODE_4918 = (short) 4918;
    /**
     * Because each constant is a compile-time constant, it can serve as a case label in a switch
     * over a short. Two labels with equal values in the same switch would be rejected by the
     * compiler, so the uniqueness of values in this table carries over to any dispatch built on
     * it.
     */
    public static final short CODE_4928 = (short) 4928;
    public static final short CODE_4930 = (short) 4930;
    public static final short CODE_4932 = (short) 4932;
    public static final short CODE_4934 = (short) 4934;
    /**
     * 5120 begins the cluster running to 5204. It holds consecutive stretches such as 5164 to 5168
     * alongside steps of two.
     */
    public static final short CODE_5120 = (short) 5120;
    public static final short CODE_5122 = (short) 5122;
    public static final short CODE_5124 = (short) 5124;
    public static final short CODE_5126 = (short) 5126;
    public static final short CODE_5128 = (short) 5128;
    public static final short CODE_5130 = (short) 5130;
    public static final short CODE_5132 = (short) 5132;
    public static final short CODE_5134 = (short) 5134;
    public static final short CODE_5136 = (short) 5136;
    public static final short CODE_5138 = (short) 5138;
    public static final short CODE_5140 = (short) 5140;
    public static final short CODE_5142 = (short) 5142;
    public static final short CODE_5144 = (short) 5144;
    public static final short CODE_5146 = (short) 5146;
    public static final short CODE_5148 = (short) 5148;
    public static final short CODE_5149 = (short) 5149;
    public static final short CODE_5150 = (short) 5150;
    public static final short CODE_5152 = (short) 5152;
    public static final short CODE_5154 = (short) 5154;
    public static final short CODE_5156 = (short) 5156;
    public static final short CODE_5158 = (short) 5158;
    public static final short CODE_5160 = (short) 5160;
    public static final short CODE_5162 = (short) 5162;
    public static final short CODE_5164 = (short) 5164;
    public static final short CODE_5165 = (short) 5165;
    public static final short CODE_5166 = (short) 5166;
    public static final short CODE_5167 = (short) 5167;
    public static final short CODE_5168 = (short) 5168;
    public static final short CODE_5170 = (short) 5170;
    public static final short CODE_5172 = (short) 5172;
    public static final short CODE_5174 = (short) 5174;
    public static final short CODE_5176 = (short) 5176;
    public static final short CODE_5178 = (short) 5178;
    public static final short CODE_5180 = (short) 5180;
    public static final short CODE_5182 = (short) 5182;
    public static final short CODE_5183 = (short) 5183;
    public static final short CODE_5184 = (short) 5184;
    public static final short CODE_5186 = (short) 5186;
    public static final short CODE_5188 = (short) 5188;
    public static final short CODE_5190 = (short) 5190;
    public static final short CODE_5192 = (short) 5192;
    public static final short CODE_5195 = (short) 5195;
    public static final short CODE_5197 = (short) 5197;
    public static final short CODE_5199 = (short) 5199;
    public static final short CODE_5200 = (short) 5200;
    public static final short CODE_5202 = (short) 5202;
    public static final short CODE_5204 = (short) 5204;
    /**
     * 5376 begins a sparse cluster. Its values come in small groups that start at 5376, 5392,
     * 5408, 5440, 5456, 5472 and 5488.
     */
    public static final short CODE_5376 = (short) 5376;
    public static final short CODE_5378 = (short) 5378;
    public static final short CODE_5392 = (short) 5392;
    public static final short CODE_5394 = (short) 5394;
    public static final short CODE_5408 = (short) 5408;
    public static final short CODE_5410 = (short) 5410;
    public static final short CODE_5412 = (short) 5412;
    public static final short CODE_5414 = (short) 5414;
    public static final short CODE_5416 = (short) 5416;
    public static final short CODE_5419 = (short) 5419;
    public static final short CODE_5421 = (short) 5421;
    public static final short CODE_5440 = (short) 5440;
    public static final short CODE_5442 = (short) 5442;
    public static final short CODE_5444 = (short) 5444;
    public static final short CODE_5456 = (short) 5456;
    public static final short CODE_5458 = (short) 5458;
    public static final short CODE_5472 = (short) 5472;
    public static final short CODE_5474 = (short) 5474;
    public static final short CODE_5488 = (short) 5488;
    public static final short CODE_5490 = (short) 5490;
    public static final short CODE_5492 = (short) 5492;
    public static final short CODE_5494 = (short) 5494;
    /**
     * CODE_5632 stands alone between the 5376 cluster and the 5888 cluster.
     */
    public static final short CODE_5632 = (short) 5632;
    public static final short CODE_5888 = (short) 5888;
    public static final short CODE_5890 = (short) 5890;
    public static final short CODE_5892 = (short) 5892;
    public static final short CODE_5894 = (short) 5894;
    /**
     * 6144 to 6157 form a short cluster, and 6400 to 6462 follow as the last of the positive codes
     * below 24576.
     */
    public static final short CODE_6144 = (short) 6144;
    public static final short CODE_6146 = (short) 6146;
    public static final short CODE_6148 = (short) 6148;
    public static final short CODE_6150 = (short) 6150;
    public static final short CODE_6152 = (short) 6152;
    public static final short CODE_6154 = (short) 6154;
    public static final short CODE_6157 = (short) 6157;
    public static final short CODE_6400 = (short) 6400;
    public static final short CODE_6402 = (short) 6402;
    public static final short CODE_6404 = (short) 6404;
    public static final short CODE_6406 = (short) 6406;
    public static final short CODE_6408 = (short) 6408;
    public static final short CODE_6410 = (short) 6410;
    public static final short CODE_6412 = (short) 6412;
    public static final short CODE_6414 = (short) 6414;
    public static final short CODE_6416 = (short) 6416;
    public static final short CODE_6418 = (short) 6418;
    public static final short CODE_6420 = (short) 6420;
    public static final short CODE_6422 = (short) 6422;
    public static final short CODE_6424 = (short) 6424;
    public static final short CODE_6432 = (short) 6432;
    public static final short CODE_6434 = (short) 6434;
    public static final short CODE_6436 = (short) 6436;
    public static final short CODE_6438 = (short) 6438;
    public static final short CODE_6440 = (short) 6440;
    public static final short CODE_6448 = (short) 6448;
    public static final short CODE_6450 = (short) 6450;
    public static final short CODE_6452 = (short) 6452;
    public static final short CODE_6454 = (short) 6454;
    public static final short CODE_6456 = (short) 6456;
    public static final short CODE_6458 = (short) 6458;
    public static final short CODE_6459 = (short) 6459;
    public static final short CODE_6460 = (short) 6460;
    public static final short CODE_6461 = (short) 6461;
    public static final short CODE_6462 = (short) 6462;
    /**
     * 24576 opens a positive block far above the 4096 to 6462 range. Values between those two
     * ranges have no constant here.
     */
    public static final short CODE_24576 = (short) 24576;
    public static final short CODE_24577 = (short) 24577;
    public static final short CODE_24578 = (short) 24578;
    public static final short CODE_24579 = (short) 24579;
    public static final short CODE_24580 = (short) 24580;
    public static final short CODE_24581 = (short) 24581;
    public static final short CODE_24583 = (short) 24583;
    public static final short CODE_24584 = (short) 24584;
    public static final short CODE_24585 = (short) 24585;
    public static final short CODE_24586 = (short) 24586;
    public static final short CODE_24587 = (short) 24587;
    public static final short CODE_24588 = (short) 24588;
    public static final short CODE_24592 = (short) 24592;
    public static final short CODE_24594 = (short) 24594;
    public static final short CODE_24596 = (short) 24596;
    public static final short CODE_24600 = (short) 24600;
    public static final short CODE_24598 = (short) 24598;
    public static final short CODE_25088 = (short) 25088;
    /**
     * CODE_NEG32768 is the smallest short value. A code compares equal to these negative constants
     * only while it is held as a signed short or int. If a caller reads the 16 bits as an unsigned
     * int (0 to 65535), the same bits arrive as 32768, and 32768 == CODE_NEG32768 is false because
     * the short widens to -32768. The caller must cast to short first: (short) 32768 ==
     * CODE_NEG32768 is true.
     */
    public static final short CODE_NEG32768 = (short) -32768;
    public static final short CODE_NEG32767 = (short) -32767;
    public static final short CODE_NEG32766 = (short) -32766;
    public static final short CODE_NEG32765 = (short) -32765;
    public static final short CODE_NEG32764 = (short) -32764;
    public static final short CODE_NEG32763 = (short) -32763;
    public static final short CODE_NEG32762 = (short) -32762;
    public static final short CODE_NEG32761 = (short) -32761;
    public static final short CODE_NEG32760 = (short) -32760;
    public static final short CODE_NEG32758 = (short) -32758;
    public static final short CODE_NEG32757 = (short) -32757;
    public static final short CODE_NEG32755 = (short) -32755;
    public static final short CODE_NEG32752 = (short) -32752;
    public static final short CODE_NEG32750 = (short) -32750;
    public static final short CODE_NEG32748 = (short) -32748;
    public static final short CODE_NEG32746 = (short) -32746;
    public static final short CODE_NEG32744 = (short) -32744;
    public static final short CODE_NEG32736 = (short) -32736;
    public static final short CODE_NEG32734 = (short) -32734;
    public static final short CODE_NEG32733 = (short) -32733;
    public static final short CODE_NEG32732 = (short) -32732;
    public static final short CODE_NEG32731 = (short) -32731;
    /**
     * From here on, the declarations alternate between negative -32xxx values and positive 25xxx
     * values. They are neighbours in the source only; no code relates one member of a pair to the
     * other.
     */
    public static final short CODE_NEG32512 = (short) -32512;
    public static final short CODE_25090 = (short) 25090;
    public static final short CODE_NEG32511 = (short) -32511;
    public static final short CODE_25092 = (short) 25092;
    public static final short CODE_NEG32510 = (short) -32510;
    public static final short CODE_25094 = (short) 25094;
    public static final short CODE_NEG32509 = (short) -32509;
    public static final short CODE_25095 = (short) 25095;
    public static final short CODE_NEG32508 = (short) -32508;
    public static final short CODE_25096 = (short) 25096;
    public static final short CODE_NEG32496 = (short) -32496;
    public static final short CODE_NEG32494 = (short) -32494;
    public static final short CODE_NEG32493 = (short) -32493;
    public static final short CODE_NEG32492 = (short) -32492;
    public static final short CODE_NEG32490 = (short) -32490;
    public static final short CODE_NEG32488 = (short) -32488;
    public static final short CODE_NEG32486 = (short) -32486;
    public static final short CODE_NEG32483 = (short) -32483;
    public static final short CODE_NEG32481 = (short) -32481;
    public static final short CODE_NEG32480 = (short) -32480;
    public static final short CODE_NEG32478 = (short) -32478;
    public static final short CODE_NEG32476 = (short) -32476;
    public static final short CODE_NEG32474 = (short) -32474;
    public static final short CODE_NEG32464 = (short) -32464;
    public static final short CODE_NEG32462 = (short) -32462;
    /**
     * CODE_25093 is declared well after 25094 and 25095, another case where position gives no hint
     * of value.
     */
    public static final short CODE_25093 = (short) 25093;
    public static final short CODE_NEG32460 = (short) -32460;
    public static final short CODE_NEG32458 = (short) -32458;
    public static final short CODE_NEG32448 = (short) -32448;
    public static final short CODE_25120 = (short) 25120;
    public static final short CODE_NEG32446 = (short) -32446;
    public static final short CODE_25121 = (short) 25121;
    public static final short CODE_NEG32444 = (short) -32444;
    public static final short CODE_25122 = (short) 25122;
    public static final short CODE_NEG32442 = (short) -32442;
    public static final short CODE_25123 = (short) 25123;
    public static final short CODE_NEG32437 = (short) -32437;
    public static final short CODE_25124 = (short) 25124;
    public static final short CODE_NEG32435 = (short) -32435;
    public static final short CODE_25136 = (short) 25136;
    /**
     * CODE_NEG32440 follows -32435 although it is numerically smaller. As elsewhere, the order
     * only affects reading, not the value.
     */
    public static final short CODE_NEG32440 = (short) -32440;
    public static final short CODE_NEG32432 = (short) -32432;
    public static final short CODE_25138 = (short) 25138;
    public static final short CODE_NEG32430 = (short) -32430;
    public static final short CODE_25140 = (short) 25140;
    public static final short CODE_NEG32416 = (short) -32416;
    public static final short CODE_25141 = (short) 25141;
    public static final short CODE_NEG32400 = (short) -32400;
    public static final short CODE_25143 = (short) 25143;
    public static final short CODE_NEG32398 = (short) -32398;
    public static final short CODE_NEG32396 = (short) -32396;
    public static final short CODE_NEG32394 = (short) -32394;
    public static final short CODE_NEG32384 = (short) -32384;
    public static final short CODE_NEG32382 = (short) -32382;
    public static final short CODE_NEG32380 = (short) -32380;
    public static final short CODE_NEG32378 = (short) -32378;
    public static final short CODE_NEG32376 = (short) -32376;
    public static final short CODE_NEG32374 = (short) -32374;
    public static final short CODE_NEG32373 = (short) -32373;
    public static final short CODE_NEG32368 = (short) -32368;
    public static final short CODE_NEG32366 = (short) -32366;
    /**
     * -32256 begins a run of negative codes that climbs toward -32229. Consecutive values such as
     * -32238 to -32234 sit among steps of two and three.
     */
    public static final short CODE_NEG32256 = (short) -32256;
    public static final short CODE_NEG32255 = (short) -32255;
    public static final short CODE_NEG32254 = (short) -32254;
    public static final short CODE_NEG32252 = (short) -32252;
    public static final short CODE_NEG32250 = (short) -32250;
    public static final short CODE_NEG32248 = (short) -32248;
    public static final short CODE_NEG32245 = (short) -32245;
    public static final short CODE_NEG32243 = (short) -32243;
    public static final short CODE_NEG32241 = (short) -32241;
    public static final short CODE_NEG32240 = (short) -32240;
    public static final short CODE_NEG32238 = (short) -32238;
    public static final short CODE_NEG32237 = (short) -32237;
    public static final short CODE_NEG32236 = (short) -32236;
    public static final short CODE_NEG32235 = (short) -32235;
    public static final short CODE_NEG32234 = (short) -32234;
    public static final short CODE_NEG32232 = (short) -32232;
    public static final short CODE_NEG32229 = (short) -32229;
    public static final short CODE_NEG32192 = (short) -32192;
    public static final short CODE_25168 = (short) 25168;
    public static final short CODE_NEG32190 = (short) -32190;
    public static final short CODE_25170 = (short) 25170;
    public static final short CODE_NEG32188 = (short) -32188;
    /**
     * CODE_25202 appears among the 2518x values, ahead of its numeric place near 25200 and 25203.
     */
    public static final short CODE_25202 = (short) 25202;
    public static final short CODE_NEG32187 = (short) -32187;
    public static final short CODE_NEG32186 = (short) -32186;
    public static final short CODE_NEG32184 = (short) -32184;
    public static final short CODE_NEG32182 = (short) -32182;
    public static final short CODE_NEG32181 = (short) -32181;
    public static final short CODE_25184 = (short) 25184;
    public static final short CODE_NEG32176 = (short) -32176;
    public static final short CODE_25186 = (short) 25186;
    public static final short CODE_25188 = (short) 25188;
    public static final short CODE_25190 = (short) 25190;
    public static final short CODE_NEG32174 = (short) -32174;
    public static final short CODE_25192 = (short) 25192;
    public static final short CODE_NEG32172 = (short) -32172;
    public static final short CODE_NEG32160 = (short) -32160;
    public static final short CODE_25194 = (short) 25194;
    public static final short CODE_NEG32158 = (short) -32158;
    public static final short CODE_25196 = (short) 25196;
    public static final short CODE_NEG32144 = (short) -32144;
    public static final short CODE_NEG32142 = (short) -32142;
    public static final short CODE_25198 = (short) 25198;
    public static final short CODE_NEG32140 = (short) -32140;
    public static final short CODE_25200 = (short) 25200;
    public static final short CODE_NEG32138 = (short) -32138;
    public static final short CODE_25203 = (short) 25203;
    public static final short CODE_25204 = (short) 25204;
    public static final short CODE_25205 = (short) 25205;
    public static final short CODE_NEG32136 = (short) -32136;
    public static final short CODE_25206 = (short) 25206;
    /**
     * -32143, -32141 and -32139 are declared after -32140 and -32138, which fills in the odd
     * values of the -3214x run out of order.
     */
    public static final short CODE_NEG32143 = (short) -32143;
    public static final short CODE_25207 = (short) 25207;
    public static final short CODE_NEG32141 = (short) -32141;
    public static final short CODE_NEG32139 = (short) -32139;
    public static final short CODE_25209 = (short) 25209;
    /**
     * -32000 and the values just above it open a small run that reaches -31994. The run is
     * interleaved with positive values from 25208 to 25211.
     */
    public static final short CODE_NEG32000 = (short) -32000;
    public static final short CODE_25208 = (short) 25208;
    public static final short CODE_NEG31998 = (short) -31998;
    public static final short CODE_25210 = (short) 25210;
    public static final short CODE_NEG31996 = (short) -31996;
    public static final short CODE_25211 = (short) 25211;
    public static final short CODE_NEG31995 = (short) -31995;
    public static final short CODE_NEG31994 = (short) -31994;
    /**
     * CODE_NEG32227 and the -322xx values after it return to a range already partly declared
     * above. Together with -32180 on the way, they show that each numeric range may be spread
     * across several places in the file.
     */
    public static final short CODE_NEG32227 = (short) -32227;
    public static final short CODE_25212 = (short) 25212;
    public static final short CODE_NEG32225 = (short) -32225;
    public static final short CODE_NEG32224 = (short) -32224;
    public static final short CODE_NEG32222 = (short) -32222;
    public static final short CODE_NEG32221 = (short) -32221;
    public static final short CODE_NEG32220 = (short) -32220;
    public static final short CODE_NEG32180 = (short) -32180;
    public static final short CODE_NEG32219 = (short) -32219;
    public static final short CODE_NEG32218 = (short) -32218;
    public static final short CODE_NEG32216 = (short) -32216;
    public static final short CODE_NEG32215 = (short) -32215;
    public static final short CODE_NEG32214 = (short) -32214;
    public static final short CODE_NEG32213 = (short) -32213;
    public static final short CODE_25213 = (short) 25213;
    public static final short CODE_NEG32212 = (short) -32212;
    public static final short CODE_NEG32211 = (short) -32211;
    public static final short CODE_NEG32209 = (short) -32209;
    public static final short CODE_25214 = (short) 25214;
    public static final short CODE_NEG32208 = (short) -32208;
    public static final short CODE_NEG32207 = (short) -32207;
    public static final short CODE_NEG32206 = (short) -32206;
    public static final short CODE_NEG32205 = (short) -32205;
    public static final short CODE_NEG32204 = (short) -32204;
    public static final short CODE_NEG32202 = (short) -32202;
    public static final short CODE_NEG32200 = (short) -32200;
    /**
     * The remaining positive 252xx values, from 25215 to 25220, are interleaved with the last
     * -3219x negatives up to CODE_NEG32193. After that the methods interrupt the table.
     */
    public static final short CODE_25215 = (short) 25215;
    public static final short CODE_25216 = (short) 25216;
    public static final short CODE_NEG32197 = (short) -32197;
    public static final short CODE_NEG32195 = (short) -32195;
    public static final short CODE_25217 = (short) 25217;
    public static final short CODE_25218 = (short) 25218;
    public static final short CODE_25220 = (short) 25220;
    public static final short CODE_NEG32193 = (short) -32193;

    /**
     * Builds a payload of one string, one flag byte and one value byte, in that order, so a reader
     * of these bytes must take the fields in the same order. The int value is narrowed to a byte,
     * which keeps only its low 8 bits. For example, encodeBytes("abc", (byte) 1, 258) writes
     * "abc", then 1, then 2, because 258 is 256 + 2. A value of 255 is written as the byte -1.
     */
    public static byte[] encodeBytes(String text, byte flag, int value) {
        // Opening the output must come before any write to it. All three helpers use the same
        // name, "data", and each closes it before a normal return, so one helper's call does not
        // leave an open "data" output behind for the next.
        DataStore.openOutput("data");
        DataStore.writeUTF("data", text);
        DataStore.writeByte("data", flag);
        // The cast discards everything above bit 7. Values 0 to 255 keep their low byte exactly,
        // while 256 and 512 both become 0.
        DataStore.writeByte("data", (byte) value);
        // The bytes are taken while the output is still open; closing only comes afterwards. If
        // any write throws, control leaves before closeOutput is reached, because no try/finally
        // surrounds these steps.
        byte[] r = DataStore.getOutputBytes("data");
        DataStore.closeOutput("data");
        return r;
    }

    /**
     * Writes three strings, and the third is the account key that GameConfig returns at the moment
     * of the call. The key is read on every call rather than stored here, so a key that changes in
     * GameConfig shows up in the next payload. The layout matches encodeBytesWithKeys(first,
     * second, GameConfig.getAccountKey()).
     */
    public static byte[] encodeBytesWithKey(String first, String second) {
        DataStore.openOutput("data");
        DataStore.writeUTF("data", first);
        DataStore.writeUTF("data", second);
        // The key is written last, so a reader that consumes the two caller strings first finds
        // the key as the third field.
        DataStore.writeUTF("data", GameConfig.getAccountKey());
        byte[] r = DataStore.getOutputBytes("data");
        DataStore.closeOutput("data");
        return r;
    }

    /**
     * Writes the same three-string layout as encodeBytesWithKey, except that the caller supplies
     * the third string. The strings go out in argument order, first through third, and a reader
     * must take them back in that order.
     */
    public static byte[] encodeBytesWithKeys(String first, String second, String third) {
        DataStore.openOutput("data");
        DataStore.writeUTF("data", first);
        DataStore.writeUTF("data", second);
        DataStore.writeUTF("data", third);
        byte[] r = DataStore.getOutputBytes("data");
        DataStore.closeOutput("data");
        return r;
    }
    /**
     * The constant table resumes after the methods. Declaring fields after methods changes
     * nothing, since Java member order does not affect constant values. -31744 begins a run that
     * descends in magnitude by steps of two toward -31697.
     */
    public static final short CODE_NEG31744 = (short) -31744;
    public static final short CODE_NEG31742 = (short) -31742;
    public static final short CODE_NEG31740 = (short) -31740;
    public static final short CODE_NEG31738 = (short) -31738;
    public static final short CODE_NEG31736 = (short) -31736;
    public static final short CODE_NEG31734 = (short) -31734;
    public static final short CODE_NEG31732 = (short) -31732;
    public static final short CODE_NEG31730 = (short) -31730;
    public static final short CODE_NEG31728 = (short) -31728;
    public static final short CODE_NEG31726 = (short) -31726;
    public static final short CODE_NEG31724 = (short) -31724;
    public static final short CODE_NEG31722 = (short) -31722;
    public static final short CODE_NEG31720 = (short) -31720;
    public static final short CODE_NEG31718 = (short) -31718;
    public static final short CODE_NEG31716 = (short) -31716;
    public static final short CODE_NEG31715 = (short) -31715;
    public static final short CODE_NEG31714 = (short) -31714;
    public static final short CODE_NEG31712 = (short) -31712;
    public static final short CODE_NEG31710 = (short) -31710;
    public static final short CODE_NEG31708 = (short) -31708;
    public static final short CODE_NEG31706 = (short) -31706;
    public static final short CODE_NEG31704 = (short) -31704;
    public static final short CODE_NEG31702 = (short) -31702;
    public static final short CODE_NEG31700 = (short) -31700;
    public static final short CODE_NEG31698 = (short) -31698;
    public static final short CODE_NEG31697 = (short) -31697;
    /**
     * CODE_NEG31992 and the values after it, down to -31930, are declared after the -317xx run. In
     * value they sit between -32000 and -31744, so this range too is split across the file.
     */
    public static final short CODE_NEG31992 = (short) -31992;
    public static final short CODE_NEG31989 = (short) -31989;
    public static final short CODE_NEG31987 = (short) -31987;
    public static final short CODE_NEG31985 = (short) -31985;
    public static final short CODE_NEG31984 = (short) -31984;
    public static final short CODE_NEG31982 = (short) -31982;
    public static final short CODE_NEG31980 = (short) -31980;
    public static final short CODE_NEG31978 = (short) -31978;
    public static final short CODE_NEG31976 = (short) -31976;
    public static final short CODE_NEG31973 = (short) -31973;
    public static final short CODE_NEG31972 = (short) -31972;
    /**
     * CODE_NEG31946 is declared before CODE_NEG31947, which reverses their numeric order within a
     * small pair.
     */
    public static final short CODE_NEG31946 = (short) -31946;
    public static final short CODE_NEG31947 = (short) -31947;
    public static final short CODE_NEG31968 = (short) -31968;
    public static final short CODE_NEG31966 = (short) -31966;
    public static final short CODE_NEG31964 = (short) -31964;
    public static final short CODE_NEG31962 = (short) -31962;
    public static final short CODE_NEG31957 = (short) -31957;
    public static final short CODE_NEG31955 = (short) -31955;
    public static final short CODE_NEG31952 = (short) -31952;
    public static final short CODE_NEG31950 = (short) -31950;
    public static final short CODE_NEG31948 = (short) -31948;
    public static final short CODE_NEG31936 = (short) -31936;
    public static final short CODE_NEG31934 = (short) -31934;
    public static final short CODE_NEG31932 = (short) -31932;
    public static final short CODE_NEG31930 = (short) -31930;
    /**
     * -31454 to -31443 appear here, while their neighbours -31488 to -31456 come much later. A
     * search by value cannot stop at the first matching region.
     */
    public static final short CODE_NEG31454 = (short) -31454;
    public static final short CODE_NEG31452 = (short) -31452;
    public static final short CODE_NEG31450 = (short) -31450;
    public static final short CODE_NEG31448 = (short) -31448;
    public static final short CODE_NEG31445 = (short) -31445;
    public static final short CODE_NEG31443 = (short) -31443;
    public static final short CODE_NEG31424 = (short) -31424;
    public static final short CODE_NEG31422 = (short) -31422;
    public static final short CODE_NEG31420 = (short) -31420;
    public static final short CODE_NEG31408 = (short) -31408;
    public static final short CODE_NEG31406 = (short) -31406;
    public static final short CODE_NEG31392 = (short) -31392;
    public static final short CODE_NEG31390 = (short) -31390;
    public static final short CODE_NEG31376 = (short) -31376;
    public static final short CODE_NEG31374 = (short) -31374;
    public static final short CODE_NEG31372 = (short) -31372;
    public static final short CODE_NEG31370 = (short) -31370;
    /**
     * -31232, -30976 to -30970 and -30720 to -30714 form separate small clusters. Between them lie
     * wide stretches of values with no constant.
     */
    public static final short CODE_NEG31232 = (short) -31232;
    public static final short CODE_NEG30976 = (short) -30976;
    public static final short CODE_NEG30974 = (short) -30974;
    public static final short CODE_NEG30972 = (short) -30972;
    public static final short CODE_NEG30970 = (short) -30970;
    public static final short CODE_NEG30720 = (short) -30720;
    public static final short CODE_NEG30718 = (short) -30718;
    public static final short CODE_NEG30716 = (short) -30716;
    public static final short CODE_NEG30714 = (short) -30714;
    /**
     * CODE_NEG31699 is declared after the -30xxx values although it belongs beside -31698 and
     * -31697 above. The -316xx run continues from here to -31660.
     */
    public static final short CODE_NEG31699 = (short) -31699;
    public static final short CODE_NEG31696 = (short) -31696;
    public static final short CODE_NEG31694 = (short) -31694;
    public static final short CODE_NEG31692 = (short) -31692;
    public static final short CODE_NEG31690 = (short) -31690;
    public static final short CODE_NEG31688 = (short) -31688;
    public static final short CODE_NEG31686 = (short) -31686;
    public static final short CODE_NEG31684 = (short) -31684;
    public static final short CODE_NEG31682 = (short) -31682;
    public static final short CODE_NEG31681 = (short) -31681;
    public static final short CODE_NEG31680 = (short) -31680;
    public static final short CODE_NEG31678 = (short) -31678;
    public static final short CODE_NEG31676 = (short) -31676;
    public static final short CODE_NEG31674 = (short) -31674;
    public static final short CODE_NEG31672 = (short) -31672;
    public static final short CODE_NEG31669 = (short) -31669;
    public static final short CODE_NEG31667 = (short) -31667;
    public static final short CODE_NEG31665 = (short) -31665;
    public static final short CODE_NEG31664 = (short) -31664;
    public static final short CODE_NEG31662 = (short) -31662;
    public static final short CODE_NEG31660 = (short) -31660;
    public static final short CODE_NEG31488 = (short) -31488;
    public static final short CODE_NEG31486 = (short) -31486;
    public static final short CODE_NEG31472 = (short) -31472;
    public static final short CODE_NEG31470 = (short) -31470;
    public static final short CODE_NEG31456 = (short) -31456;
    /**
     * -30408 to -30402 appear ahead of the -304xx run, which is declared later, starting at
     * -30464.
     */
    public static final short CODE_NEG30408 = (short) -30408;
    public static final short CODE_NEG30406 = (short) -30406;
    public static final short CODE_NEG30405 = (short) -30405;
    public static final short CODE_NEG30404 = (short) -30404;
    public static final short CODE_NEG30403 = (short) -30403;
    public static final short CODE_NEG30402 = (short) -30402;
    /**
     * -8192 begins a negative block far from the -32768 to -30402 range. Read as unsigned 16 bits,
     * -8192 arrives as 57344, since 65536 - 8192 = 57344. As with every negative code here, a
     * caller must compare it as a signed short.
     */
    public static final short CODE_NEG8192 = (short) -8192;
    public static final short CODE_NEG8191 = (short) -8191;
    public static final short CODE_NEG8190 = (short) -8190;
    public static final short CODE_NEG8189 = (short) -8189;
    public static final short CODE_NEG8188 = (short) -8188;
    public static final short CODE_NEG8187 = (short) -8187;
    public static final short CODE_NEG8185 = (short) -8185;
    public static final short CODE_NEG8184 = (short) -8184;
    public static final short CODE_NEG8183 = (short) -8183;
    public static final short CODE_NEG8182 = (short) -8182;
    public static final short CODE_NEG8181 = (short) -8181;
    public static final short CODE_NEG8180 = (short) -8180;
    public static final short CODE_NEG8176 = (short) -8176;
    public static final short CODE_NEG8174 = (short) -8174;
    public static final short CODE_NEG8172 = (short) -8172;
    public static final short CODE_NEG8170 = (short) -8170;
    public static final short CODE_NEG8168 = (short) -8168;
    /**
     * -7680, -7676 and -7678 open the -76xx and -75xx codes, and -7676 is declared before -7678.
     */
    public static final short CODE_NEG7680 = (short) -7680;
    public static final short CODE_NEG7676 = (short) -7676;
    public static final short CODE_NEG7678 = (short) -7678;
    /**
     * -30712 to -30707 return to the -307xx range after the -8xxx block, continuing the run that
     * ended at -30714.
     */
    public static final short CODE_NEG30712 = (short) -30712;
    public static final short CODE_NEG30710 = (short) -30710;
    public static final short CODE_NEG30707 = (short) -30707;
    /**
     * -30464 to -30410 fill in the -304xx range whose upper end, -30408 to -30402, was declared
     * earlier.
     */
    public static final short CODE_NEG30464 = (short) -30464;
    public static final short CODE_NEG30462 = (short) -30462;
    public static final short CODE_NEG30460 = (short) -30460;
    public static final short CODE_NEG30458 = (short) -30458;
    public static final short CODE_NEG30456 = (short) -30456;
    public static final short CODE_NEG30454 = (short) -30454;
    public static final short CODE_NEG30452 = (short) -30452;
    public static final short CODE_NEG30450 = (short) -30450;
    public static final short CODE_NEG30448 = (short) -30448;
    public static final short CODE_NEG30446 = (short) -30446;
    public static final short CODE_NEG30444 = (short) -30444;
    public static final short CODE_NEG30442 = (short) -30442;
    public static final short CODE_NEG30440 = (short) -30440;
    public static final short CODE_NEG30432 = (short) -30432;
    public static final short CODE_NEG30430 = (short) -30430;
    public static final short CODE_NEG30428 = (short) -30428;
    public static final short CODE_NEG30426 = (short) -30426;
    public static final short CODE_NEG30424 = (short) -30424;
    public static final short CODE_NEG30416 = (short) -30416;
    public static final short CODE_NEG30414 = (short) -30414;
    public static final short CODE_NEG30412 = (short) -30412;
    public static final short CODE_NEG30410 = (short) -30410;
    /**
     * The -755x and -756x values are declared out of numeric order; for example, -7561 and -7559
     * come before -7560. Their names still match their values, so lookups by name are unaffected.
     */
    public static final short CODE_NEG7561 = (short) -7561;
    public static final short CODE_NEG7559 = (short) -7559;
    public static final short CODE_NEG7560 = (short) -7560;
    public static final short CODE_NEG7558 = (short) -7558;
    public static final short CODE_NEG7557 = (short) -7557;
    public static final short CODE_NEG7556 = (short) -7556;
    public static final short CODE_NEG7555 = (short) -7555;
    public static final short CODE_NEG7554 = (short) -7554;
    public static final short CODE_NEG7553 = (short) -7553;
    public static final short CODE_NEG7552 = (short) -7552;
    public static final short CODE_NEG7551 = (short) -7551;
    public static final short CODE_NEG7550 = (short) -7550;
    public static final short CODE_NEG7548 = (short) -7548;
    /**
     * -7674, -7672 and -7675 belong with -7680 to -7676 above but are declared here. -7675 comes
     * after -7672.
     */
    public static final short CODE_NEG7674 = (short) -7674;
    public static final short CODE_NEG7672 = (short) -7672;
    public static final short CODE_NEG7675 = (short) -7675;
    /**
     * -7632, -7630 and -7626 form a small cluster, and -7648 to -7644 follow as a consecutive run.
     */
    public static final short CODE_NEG7632 = (short) -7632;
    public static final short CODE_NEG7630 = (short) -7630;
    public static final short CODE_NEG7626 = (short) -7626;
    public static final short CODE_NEG7648 = (short) -7648;
    public static final short CODE_NEG7647 = (short) -7647;
    public static final short CODE_NEG7646 = (short) -7646;
    public static final short CODE_NEG7645 = (short) -7645;
    public static final short CODE_NEG7644 = (short) -7644;
    public static final short CODE_NEG7600 = (short) -7600;
    /**
     * CODE_NEG7566 is declared ahead of the -758x to -7568 run, which it would follow in numeric
     * order.
     */
    public static final short CODE_NEG7566 = (short) -7566;
    public static final short CODE_NEG7584 = (short) -7584;
    public static final short CODE_NEG7582 = (short) -7582;
    public static final short CODE_NEG7580 = (short) -7580;
    public static final short CODE_NEG7578 = (short) -7578;
    public static final short CODE_NEG7576 = (short) -7576;
    public static final short CODE_NEG7574 = (short) -7574;
    public static final short CODE_NEG7572 = (short) -7572;
    public static final short CODE_NEG7570 = (short) -7570;
    public static final short CODE_NEG7568 = (short) -7568;
    public static final short CODE_NEG7565 = (short) -7565;
    public static final short CODE_NEG7564 = (short) -7564;
    public static final short CODE_NEG7563 = (short) -7563;
    /**
     * CODE_NEG7562 is the last constant declared, though not the largest or smallest value. The
     * table has no ordering that a caller could use to find bounds, such as taking the last entry
     * as a maximum.
     */
    public static final short CODE_NEG7562 = (short) -7562;
}
