/*
 * Prints how several double-to-integer conversions behave: intValue truncation, DecimalFormat
 * "#0", Math.round, and a helper that rounds to hundredths.
 */
package org.talend.commandline.migrationcheck;

import java.text.DecimalFormat;

public class TestH2 {
	public static void main(String[] args) throws Exception {
		
		
		Double test = 1.888825697400000000000;
		System.out.println(test.intValue());
		
		DecimalFormat df = new DecimalFormat("#0");
		
		double d = 3.64959;
		
		System.out.println(df.format(d));
		
		double ret = 3.64159;
		
		System.out.println(Math.round(ret));
		
		convert(3.14159);
		
		System.out.println(ret);
		
		Integer x=0;
		Integer b=0;
		
		// Both values are zero, so 0.0/0.0 is NaN, and Math.round(NaN) returns 0, which is what
		// gets printed.
		long rounded = Math.round(((x.doubleValue()/b.doubleValue()))*1000);
		System.out.println(rounded);
		
	}
	
	 static double convert(double value) {

		    // For example, 3.14159 * 100 is about 314.159, which rounds to 314, and 314 / 100.0
		    // gives 3.14.
		    long hundredths = Math.round(value * 100); 
		    System.out.println("*"+value*100);

		    return hundredths / 100.0;
		}
}
