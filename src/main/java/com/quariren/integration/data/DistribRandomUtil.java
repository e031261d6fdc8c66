/*
 * Picks one entry from a list at random, weighted by the integer part of each entry's distValue.
 * Each method sums the weights and draws one random point. It then walks the list, giving every
 * entry a slice of that weight laid end to end, and returns the entry whose slice holds the point.
 * selectTest draws from 1..total and tests closed slices, while select draws from 0..total-1 and
 * tests half-open slices. Both give each entry a chance of weight/total and share one static
 * Random.
 */
package com.quariren.integration.data;

import com.quariren.entity.DatasvsDistributePara;
import com.quariren.entity.DatasvsDistributeParaTest;

import java.math.BigDecimal;
import java.util.List;
import java.util.Random;

public class DistribRandomUtil {
    static Random random = new Random();


    public static DatasvsDistributeParaTest selectTest(List<DatasvsDistributeParaTest> prob){
        BigDecimal totalWeight = BigDecimal.ZERO;
        for (DatasvsDistributeParaTest datasvsDistributePara:prob){
            BigDecimal weight =new BigDecimal(datasvsDistributePara.getDistValue().intValue());
            totalWeight=totalWeight.add(weight);
        }
        // Each weight counts with its integer part, as its slice does, so the total is the sum of
        // the slices. A total below 1, as with an empty list, makes nextInt throw.
        int totalNum = totalWeight.intValue();
        // point lies in 1..totalNum, never 0, which is why the slices below are closed at both
        // ends.
        int point = random.nextInt(totalNum) + 1; //随机落点

        DatasvsDistributeParaTest datasvsDistributeParaSlt = null;
        int begin = 0;
        for (DatasvsDistributeParaTest datasvsDistributePara:prob) {
            int intValue = datasvsDistributePara.getDistValue().intValue();
            // For a non-negative weight below the total, the modulo leaves it unchanged. A weight
            // equal to the total gives 0, so the next line restores it.
            int x = intValue % totalNum;
            if ( intValue == totalNum ){
                x = totalNum; //数值等于总数时取余为0，直接取总数
            }
            int end = x + begin;
            // With weights 3 and 2 (total 5), the first entry covers points 1..3 and the second
            // covers 4..5. A shared boundary point goes to the earlier entry because the loop
            // breaks on the first match.
            if (begin <= point && point <= end) {
                datasvsDistributeParaSlt = datasvsDistributePara;
                break;
            }

            //每次选择项过完,更换begin的值
            begin += x;
        }
        // Stays null only when no slice covered the point.
        return datasvsDistributeParaSlt;
    }

    public static DatasvsDistributePara select(List<DatasvsDistributePara> prob){
        BigDecimal totalWeight = BigDecimal.ZERO;
        for (DatasvsDistributePara datasvsDistributePara:prob){
            BigDecimal weight =new BigDecimal(datasvsDistributePara.getDistValue().intValue());
            totalWeight=totalWeight.add(weight);
        }
        int totalNum = totalWeight.intValue();
        // point lies in 0..totalNum-1. A total below 1, as with an empty list, makes nextInt throw
        // IllegalArgumentException.
        int point = random.nextInt(totalNum); //随机落点

        DatasvsDistributePara datasvsDistributeParaSlt = null;
        int begin = 0;
        for (DatasvsDistributePara datasvsDistributePara:prob) {
            int intValue = datasvsDistributePara.getDistValue().intValue();
            int x = intValue % totalNum;
            if ( intValue == totalNum ){
                x = totalNum; //数值等于总数时取余为0，直接取总数
            }
            int end = x + begin;
            // The slices are half-open here. With weights 3 and 2, points 0..2 pick the first
            // entry and 3..4 pick the second. A zero weight gives an empty slice that is never
            // chosen.
            if (begin <= point && point < end) {
                datasvsDistributeParaSlt = datasvsDistributePara;
                break;
            }

            //每次选择项过完,更换begin的值
            begin += x;
        }
        return datasvsDistributeParaSlt;
    }

    /**
     * Runs the half-open variant on one weight of 100. The point falls in 0..99 and x becomes 100,
     * so 100 is always selected and the slice bounds are printed.
     */
    public static void main(String[] args) {
        int[] arr = {100};
        int total = 0;
        for (int i: arr) {
            total += i;// 计算总和
        }
        Random random = new Random();
        int point = random.nextInt(total); //随机落点
        int sel = 0;
        int begin = 0;
        for (int i: arr) {
            int x = i % total;
            if ( i == total ){
                x = total;
            }
            int end = x + begin;
            System.out.println(i+"-1-begin="+begin+",end="+end+"--x="+x);
            if (begin <= point && point < end) {
                sel = i;
                break;
            }
            System.out.println("-2-begin="+begin+",end="+end+"--x="+x);

            //每次选择项过完,更换begin的值
            begin += x;
        }
        System.out.println(point+"--"+sel);
    }
}
