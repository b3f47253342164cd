package kr.brasatix.asia.aaa2017;

/**
 * Element type of MainActivity's top rank list, which nothing fills.
 */
public class ArrayTopRankInfo {
}
