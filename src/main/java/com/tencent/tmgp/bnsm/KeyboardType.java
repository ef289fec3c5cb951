/*
 * Maps keyboard kinds to fixed integer codes 0 through 7 and back, so a kind can be passed around
 * as a plain int.
 */
package com.tencent.tmgp.bnsm;

public enum KeyboardType
    {

    	Default(0),
    	ASCIICapable(1),
    	NumbersAndPunctuation(2),
    	URL(3),
    	NumberPad(4),
    	PhonePad(5),
    	NamePhonePad(6),
    	EmailAddress(7),

        ;

        private final int value;

        private KeyboardType(int value) {this.value = value;}

        public int getValue() {return value;}

        /**
         * Linear search over the constants: fromValue(3) gives URL, while a code with no constant,
         * such as 9, gives null.
         */
        public static KeyboardType fromValue(int value){
            KeyboardType keyBoardType = null;

            for(KeyboardType type : KeyboardType.values()){
                if(type.getValue() == value){
                	keyBoardType = type;
                    break;
                }
            }

            return keyBoardType;
    }
}
