package com.mimero.crypviser;

/**
 * Holds the error codes used by the blockchain layer, each enum constant tied to a fixed integer.
 */
public class BCConstants {
    public enum BlockchainError {
        INITIALIZATION_ERROR(-1),
        Success(0),
        CONNECTION_ERROR(1),
        BROADCAST_ERROR(2),
        INVALID_PARAM(3),
        CREATE_TRANSACTION_ERROR(4),
        ACCOUNT_NOT_REGISTERED(5),
        PUBLIC_KEY_NOT_REGISTERED(6),
        VERIFICATION_FAILURE(7),
        INTERNAL_ERROR(8),
        EXCEPTION_OCCURED(9),
        TRANSFER_ERROR(10),
        KEY_EXPIRED(11),
        PRIVATE_KEY_NOT_VALID(12)

        ;

        /**
         * The codes run from -1 to 12. Success is 0, and INITIALIZATION_ERROR is the only negative
         * code. Nothing here maps an int back to a constant, so a caller with a raw number must
         * search values() itself.
         */
        private int _value;

        BlockchainError(int value){
            this._value = value;
        }

        //------------------------------------------------------------------------------
        public int getValue(){
            return _value;
        }

        //------------------------------------------------------------------------------
    }

}
