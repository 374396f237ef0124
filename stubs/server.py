#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had: python3 standard library only.

Keeps accounts, OTPs, wallets, remitters, beneficiaries, banks, requests and transactions in
memory, seeded from data.json beside it; every answer is computed from that state. Every call
is a POST of JSON to /api/<path> answered with {"status", "message", "data"}; the logged-in user
is the one whose session token comes in the Token header. OTPs and other SMS are appended to
sms_outbox.txt beside it. GET serves /terms and the placeholder images in img/.
Usage: python3 stubs/server.py [port]  (8085 by default, as the app's base_url says)
"""
import copy, json, os, random, sys, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
SEED = json.load(open(os.path.join(HERE, "data.json")))
OUTBOX = os.path.join(HERE, "sms_outbox.txt")
LOCK = threading.Lock()
ACCOUNTS = {a["mobile"]: copy.deepcopy(a) for a in SEED["accounts"]}
SESSIONS, OTPS = {}, {}


class Refused(Exception):
    pass


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def new_id(prefix):
    return prefix + uuid.uuid4().hex[:10].upper()


def sms(mobile, text):
    with open(OUTBOX, "a") as f:
        f.write("%s\t%s\n" % (mobile, text))


def send_otp(mobile, purpose):
    otp = "%06d" % random.randint(0, 999999)
    OTPS[(purpose, mobile)] = otp
    sms(mobile, "Your Quick2Pay %s OTP is %s" % (purpose, otp))


def check_otp(mobile, purpose, otp):
    if not otp or OTPS.get((purpose, mobile)) != otp:
        raise Refused("Invalid OTP")
    del OTPS[(purpose, mobile)]


def amount_of(body, key="amount"):
    try:
        value = float(body.get(key) or 0)
    except ValueError:
        value = 0
    if value <= 0:
        raise Refused("Please enter valid amount")
    return value


def debit(user, wallet, value):
    if user["wallet"][wallet] < value:
        raise Refused("Insufficient balance")
    user["wallet"][wallet] = round(user["wallet"][wallet] - value, 2)


def record(user, kind, txn):
    user.setdefault("txns", {}).setdefault(kind, []).insert(0, dict(txn, createdAt=now()))


def find(items, key, value, what):
    for item in items:
        if str(item.get(key)) == str(value):
            return item
    raise Refused(what + " not found")


# Calls that need no session.
def register(body, base):
    fields = ["name", "mobile", "email", "shopname", "address", "city", "state", "pincode", "password"]
    if any(not str(body.get(f, "")).strip() for f in fields):
        raise Refused("Please fill all the fields")
    if body["mobile"] in ACCOUNTS:
        raise Refused("This mobile is already registered")
    account = {f: body[f] for f in fields}
    account.update(wallet={"main": 0.0, "aeps": 0.0, "commission": 0.0, "reward": 0.0}, banks=[], remitters=[], txns={})
    ACCOUNTS[body["mobile"]] = account
    sms(body["mobile"], "Welcome to Quick2Pay, %s" % body["name"])
    return "Account created, please login", None


def login(body, base):
    user = ACCOUNTS.get(body.get("mobile"))
    if not user or user["password"] != body.get("password"):
        raise Refused("Invalid mobile or password")
    if not body.get("otp"):
        send_otp(user["mobile"], "login")
        return "OTP sent to your mobile", None
    check_otp(user["mobile"], "login", body["otp"])
    token = uuid.uuid4().hex
    SESSIONS[token] = user["mobile"]
    user.update(latitude=body.get("latitude", ""), longitude=body.get("longitude", ""))
    if body.get("fcm_token"):
        user["fcmToken"] = body["fcm_token"]
    profile = {"token": token, "user_name": user["name"], "user_mobile": user["mobile"], "shopname": user["shopname"]}
    profile.update({k: user[k] for k in ("address", "city", "state", "pincode")})
    profile.update(SEED["support"])
    return "Login successful", profile


def password_otp(body, base):
    if body.get("mobile") not in ACCOUNTS:
        raise Refused("Mobile is not registered")
    send_otp(body["mobile"], "password")
    return "OTP sent to your mobile", None


def change_password(body, base):
    user = ACCOUNTS.get(body.get("mobile"))
    if not user:
        raise Refused("Mobile is not registered")
    if len(body.get("password", "")) < 7:
        raise Refused("Password must have 7 or more characters")
    check_otp(user["mobile"], "password", body.get("otp"))
    user["password"] = body["password"]
    return "Password changed", None


def fcm_token(body, base):
    user = ACCOUNTS.get(body.get("mobile"))
    if not user:
        raise Refused("Mobile is not registered")
    user["fcmToken"] = body.get("fcmToken")
    return "Token saved", None


PUBLIC = {"auth/register": register, "auth/login": login, "auth/password-otp": password_otp,
          "auth/change-password": change_password, "user/fcm-token": fcm_token}


# Calls of the logged-in retailer: (user, body, base) -> (message, data)
def balance(user, body, base):
    w = user["wallet"]
    return "", {"mainWallet": w["main"], "aepsBalance": w["aeps"], "commissionWallet": w["commission"], "rewardWallet": w["reward"]}


def services(user, body, base):
    def with_icon(s):
        return dict(s, iconUrl=base + "/img/icon.png", subService=[with_icon(c) for c in s.get("subService", [])])
    return "", [with_icon(s) for s in SEED["services"]]


def quick_links(user, body, base):
    links = [dict(q, redirectUrl=base + "/" + q["redirectUrl"]) for q in SEED["quickLinks"]]
    return base + "/img", links


def products(user, body, base):
    items = SEED["products"].get(str(body.get("depId")), [])
    return "", [dict(p, imageUrl=base + "/img/" + p["imageUrl"]) for p in items]


def initiate(user, body, base):
    ref = new_id("CR")
    user.setdefault("sdk", {})[ref] = {"latitude": body.get("latitude"), "longitude": body.get("longitude"),
                                      "type": body.get("type", ""), "amount": body.get("amount", "0")}
    return "", {"mobileNo": user["mobile"], "appId": "Q2P-APP", "appSecret": uuid.uuid4().hex, "clientRefId": ref,
                "merchantCode": "M" + user["mobile"]}


def sdk_update(user, body, base):
    session = user.get("sdk", {}).get(body.get("clientRefId"))
    if session is None:
        raise Refused("Unknown transaction")
    if "result" in session:
        raise Refused("Transaction already updated")
    session["result"] = body
    kind = body.get("txnType") or body.get("transType") or session["type"]
    amount = float(body.get("amount") or body.get("txnAmount") or 0)
    if str(body.get("status")).lower() in ("success", "00") and kind == "CW" and amount > 0:
        user["wallet"]["aeps"] = round(user["wallet"]["aeps"] + amount, 2)
    return "Transaction updated", None


def remitter(user, body, base):
    for r in user["remitters"]:
        if r["mobile"] == body.get("mobile"):
            return "", {"mobile": r["mobile"], "name": r["name"]}
    return "Remitter not registered, please register", None


def register_remitter(user, body, base):
    if not body.get("name") or len(body.get("mobile", "")) != 10:
        raise Refused("Please enter remitter mobile and name")
    if any(r["mobile"] == body["mobile"] for r in user["remitters"]):
        raise Refused("Remitter already registered")
    user["remitters"].append({"mobile": body["mobile"], "name": body["name"], "beneficiaries": []})
    return "Remitter registered", None


def remitters(user, body, base):
    return "", [{"mobile": r["mobile"], "name": r["name"]} for r in user["remitters"]]


def beneficiaries(user, body, base):
    return "", find(user["remitters"], "mobile", body.get("mobile"), "Remitter")["beneficiaries"]


def add_beneficiary(user, body, base):
    r = find(user["remitters"], "mobile", body.get("mobile"), "Remitter")
    if any(not body.get(k) for k in ("name", "account", "ifsc", "bankName")):
        raise Refused("Please fill all the fields")
    r["beneficiaries"].append({"id": str(len(r["beneficiaries"]) + 1), **{k: body[k] for k in ("name", "account", "ifsc", "bankName")}})
    return "Beneficiary added", None


def payout(user, body, base):
    ben = find(beneficiaries(user, body, base)[1], "id", body.get("beneficiaryId"), "Beneficiary")
    value, charge = amount_of(body), SEED["payoutCharge"]
    debit(user, "main", value + charge)
    txn = new_id("PO")
    record(user, "payout", {"txnid": txn, "apitxnid": "API" + txn[2:], "number": ben["account"], "refno": new_id("IMPS"),
                            "product": "payout", "status": "success", "amount": "%g" % value, "charge": "%g" % charge,
                            "balance": "%g" % user["wallet"]["main"], "description": "Paid to " + ben["name"],
                            "remark": "Paid", "providerId": "IMPS", "option2": ben["name"], "option4": ben["bankName"]})
    return "Rs %g paid to %s (charge Rs %g)" % (value, ben["name"], charge), None


def fund_banks(user, body, base):
    return "", {"banks": SEED["fundBanks"], "modes": SEED["transferModes"], "qr": base + "/img/qr.png"}


def fund_request(user, body, base):
    bank = find(SEED["fundBanks"], "id", body.get("bankId"), "Bank")
    mode = find(SEED["transferModes"], "id", body.get("modeId"), "Transfer mode")
    value = amount_of(body)
    if not body.get("refNo"):
        raise Refused("Please enter reference number")
    record(user, "fundrequest", {"id": new_id("FR"), "fundbank": bank, "refNo": body["refNo"], "paymode": mode["name"],
                                 "status": "pending", "amount": "%g" % value, "remark": "Awaiting approval"})
    return "Fund request of Rs %g submitted, pending approval" % value, None


def add_bank(user, body, base):
    if any(not body.get(k) for k in ("name", "account", "ifsc", "bankName")):
        raise Refused("Please fill all the fields")
    user["banks"].append({"id": str(len(user["banks"]) + 1), "holderName": body["name"], "accountNumber": body["account"],
                          "ifsc": body["ifsc"], "bankName": body["bankName"]})
    return "Bank added", None


def settle(user, body, base):
    value = amount_of(body)
    if body.get("type") == "BANK":
        bank = find(user["banks"], "id", body.get("bankId"), "Bank")
        debit(user, "commission", value)
        sms(user["mobile"], "Rs %g of commission sent to %s %s" % (value, bank["bankName"], bank["accountNumber"]))
        return "Rs %g settled to %s" % (value, bank["bankName"]), None
    debit(user, "commission", value)
    user["wallet"]["main"] = round(user["wallet"]["main"] + value, 2)
    return "Rs %g settled to your wallet" % value, None


def recharge(user, body, base):
    kind = "dth" if body.get("type") == "DTH" else "mobile"
    operator = find(SEED["operators"][kind], "id", body.get("operatorId"), "Operator")
    value = amount_of(body)
    debit(user, "main", value)
    record(user, "recharge", {"txnid": new_id("RC"), "number": body.get("number"), "refno": new_id("OP"), "product": kind,
                              "status": "success", "amount": "%g" % value, "description": "Recharge successful",
                              "providerId": operator["id"], "providername": operator["name"]})
    return "Recharge of Rs %g for %s successful" % (value, body.get("number")), None


def pay_bill(user, body, base):
    provider = find(SEED["providers"].get(body.get("slug"), []), "id", body.get("providerId"), "Provider")
    value = amount_of(body)
    if not body.get("number"):
        raise Refused("Please enter customer number")
    debit(user, "main", value)
    record(user, "bbps", {"txnid": new_id("BP"), "mobile": user["mobile"], "option1": body["number"], "option3": "",
                          "option4": user["name"], "product": body["slug"], "status": "success", "amount": "%g" % value,
                          "description": "Bill paid", "providerId": provider["id"], "providername": provider["name"]})
    return "Bill of Rs %g paid to %s" % (value, provider["name"]), None


def report(user, body, base):
    if body.get("type") not in ("recharge", "bbps", "payout", "fundrequest"):
        raise Refused("Unknown report")
    return "", user.get("txns", {}).get(body["type"], [])


PRIVATE = {
    "wallet/balance": balance, "home/services": services, "home/quick-links": quick_links,
    "home/departments": lambda u, b, base: ("", SEED["departments"]), "affiliate/products": products,
    "aeps/initiate": initiate, "matm/initiate": initiate, "aeps/update": sdk_update, "matm/update": sdk_update,
    "payout/remitter": remitter, "payout/register": register_remitter, "payout/remitters": remitters,
    "payout/beneficiaries": beneficiaries, "payout/beneficiary-add": add_beneficiary, "payout/pay": payout,
    "fund/banks": fund_banks, "fund/request": fund_request, "user/banks": lambda u, b, base: ("", u["banks"]),
    "user/bank-add": add_bank, "commission/settle": settle,
    "recharge/operators": lambda u, b, base: ("", dict(SEED["operators"], circles=SEED["circles"])),
    "recharge/pay": recharge, "bbps/providers": lambda u, b, base: ("", SEED["providers"].get(b.get("slug"), [])),
    "bbps/pay": pay_bill, "report/list": report,
}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, kind="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path == "/terms":
            return self.send(200, b"<html><body><h1>Terms and conditions</h1><p>Quick2Pay services are offered to"
                                  b" registered retailers only.</p></body></html>", "text/html")
        name = os.path.basename(self.path)
        path = os.path.join(HERE, "img", name)
        if self.path.startswith("/img/") and os.path.isfile(path):
            return self.send(200, open(path, "rb").read(), "image/png")
        self.send(404, b"not found", "text/plain")

    def do_POST(self):
        path = self.path[len("/api/"):] if self.path.startswith("/api/") else ""
        base = "http://" + self.headers.get("Host", "127.0.0.1")
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
            with LOCK:
                if path in PUBLIC:
                    message, data = PUBLIC[path](body, base)
                elif path in PRIVATE:
                    user = ACCOUNTS.get(SESSIONS.get(self.headers.get("Token", "")))
                    if not user:
                        raise Refused("Session expired, please login again")
                    message, data = PRIVATE[path](user, body, base)
                else:
                    return self.send(404, json.dumps({"status": False, "message": "Not found"}).encode())
            answer = {"status": True, "message": message, "data": data}
            if path == "home/quick-links":
                answer.update(message="", link=message)
        except Refused as e:
            answer = {"status": False, "message": str(e)}
        self.send(200, json.dumps(answer).encode())

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8085
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
