/*
 * Declares a transport that serializes payloads, sends bytes over a session, and receives bytes
 * using a factory that opens sessions by address and compression id. It also exposes its location
 * and a security context. Sessions open transactions and return SessionHandler objects. Handlers
 * receive payloads, values, opens, relays and binds, and can return further handlers, so handling
 * can chain from one scope to the next.
 */
package transport;

import callback.ResultCallback;
import net.Address2;
import net.Context2;
import payload.Payload;
import serialization.Serializer;

public interface Transport {

    Serializer getSerializer();

    void sendPayload(Session session, byte[] payload);

    void receivePayload(SessionFactory sessionFactory, byte[] payload);

    interface Session {

        SessionHandler openTransaction(Context2 context, ResultCallback resultCallback);

        void close();
    }

    String getLocation();

    Context2 getSecurityContext();

    interface IndexedSession extends Session {

        /**
         * Opens a transaction with a transaction id given by the caller.
         */
        SessionHandler openTransactionAt(int txnId, Context2 context, ResultCallback resultCallback);
    }

    interface SessionFactory {

        IndexedSession openSession(Address2 address, String compressionId);

        Session openSessionWithToken(Address2 address, String compressionId, Object obj);

    }

    interface SessionHandler {
        void finish();

        void onPayload(Address2 address, Payload payload);
        void onValue(Address2 address, Object value);
        SessionHandler onOpen(Address2 address, Context2 context);
        void onRelay(Address2 address, Context2 context, Address2 serviceId);
        TransactionHandler openTransaction(Address2 address);
    }

    interface TransactionHandler {

        SessionHandler nextHandler(Context2 context);

        void onBind(Context2 address, Address2 serviceAddress);
        void onValue(Object value);
        void onPayload(Payload payload);

        void finish();
    }

}
